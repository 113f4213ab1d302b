/*
 * Function object that hands a self-care URL to the fragment.
 */
package app.settings.ui

internal class SelfCareClickHandler(
    private val fragment: TvApiSettingsFragment,
) : (String) -> Unit {
    override fun invoke(url: String) {
        fragment.onSelfCareClick(url)
    }
}
