/*
 * Sealed outcome of the rent dialog; isPlay stays false unless a subclass overrides it.
 */
package app.rent.dialog

sealed class RentResult {
    open val isPlay: Boolean = false
}
