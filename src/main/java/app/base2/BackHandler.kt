package app.base2

/**
 * A screen that handles back itself, with its own toolbar: the main screen moves its bottom
 * navigation off screen while such a screen is shown.
 */
interface BackHandler {
    fun hasCustomBack(): Boolean = true

    fun isToolbarVisible(): Boolean = true

    fun usesToolbar(): Boolean = true

    fun shouldHideHeader(): Boolean = true
}
