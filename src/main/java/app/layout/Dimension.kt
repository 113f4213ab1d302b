/*
 * Immutable width and height pair returned by AspectRatioDelegate.computeSize.
 */
package app.layout

public data class Dimension(val width: Int, val height: Int)
