/*
 * Maps the showcase bubble's view ids from the app's R class to short names in one object.
 */
package app.showcase

import nl.wellaria.vlaanderen.R

/** The views of the showcase bubble layout. */
object IdRes {
    val dialogWrapper = R.id.showcase_dialog_wrapper
    val showcaseHeader = R.id.showcase_header
    val showcaseText = R.id.showcase_text
    val okButton = R.id.showcase_ok_button
    val arrowUp = R.id.showcase_arrow_up
    val arrowDown = R.id.showcase_arrow_down
}
