/*
 * Label text with its background colour, compared by value.
 */
package app.norvator.tv.norvator.model.asset

data class UserLabel(val label: String, val backgroundColor: Int)
