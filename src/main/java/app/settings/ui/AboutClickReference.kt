/*
 * Adapts a String callback by passing each value to the fragment's onAboutClick.
 */
package app.settings.ui

class AboutClickReference(
    private val fragment: TvApiSettingsFragment
) : (String) -> Unit {
    override fun invoke(p1: String) {
        fragment.onAboutClick(p1)
    }
}
