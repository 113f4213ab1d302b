/*
 * Function object that hands a privacy policy URL to the fragment.
 */
package app.settings.ui

internal class PrivacyPolicyClickHandler(
    private val fragment: TvApiSettingsFragment,
) : (String) -> Unit {
    override fun invoke(url: String) {
        fragment.onPrivacyPolicyClick(url)
    }
}
