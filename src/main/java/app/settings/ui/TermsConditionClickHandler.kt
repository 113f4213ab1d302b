/*
 * Function object that hands a terms URL to the fragment.
 */
package app.settings.ui

internal class TermsConditionClickHandler(
    private val fragment: TvApiSettingsFragment,
) : (String) -> Unit {
    override fun invoke(url: String) {
        fragment.onTermsConditionClick(url)
    }
}
