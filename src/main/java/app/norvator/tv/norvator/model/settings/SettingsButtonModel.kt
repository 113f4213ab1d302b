/*
 * A settings button's label and visibility; by default it is hidden with an empty label.
 */
package app.norvator.tv.norvator.model.settings

data class SettingsButtonModel(
    val text: String? = "",
    val isVisible: Boolean = false
)
