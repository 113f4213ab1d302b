/*
 * Holds the display text of a time label as a value.
 */
package app.norvator.tv.norvator.model.asset

data class TimeLabel(val text: String)
