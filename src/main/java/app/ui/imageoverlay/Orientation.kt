/*
 * Image orientations, whose type is the query value that buildOrientedUrl sends.
 */
package app.ui.imageoverlay

enum class Orientation(val type: String) {
    LANDSCAPE("landscape"),
    PORTRAIT("portrait");
}
