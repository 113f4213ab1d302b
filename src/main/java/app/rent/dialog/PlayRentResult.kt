/*
 * Rent outcome for a successful rental, carrying whether the user chose to watch now.
 */
package app.rent.dialog

class PlayRentResult(override val isPlay: Boolean) : RentResult()
