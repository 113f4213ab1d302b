/*
 * A RentResult singleton that holds no deal or other data.
 */
package app.rent.dialog

object EmptyDealCallback : RentResult()
