/*
 * Adapts a String callback by passing each value to the fragment's onSupportClick.
 */
package app.settings.ui

class SupportClickReference(
    private val fragment: TvApiSettingsFragment
) : (String) -> Unit {
    override fun invoke(p1: String) {
        fragment.onSupportClick(p1)
    }
}
