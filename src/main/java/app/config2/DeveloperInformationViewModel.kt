/*
 * Supplies the developer information screen with fixed texts, taken from FeatureConfig at
 * construction, and with an environment string chosen by the stored authentication API. It also
 * records an analytics event when the open source licences page is opened.
 */
package app.config2

import androidx.lifecycle.ViewModel
import app.actions.AnalyticsTracker
import app.base2.AuthPlatformResolver
import app.config.FeatureConfig
import app.di.prefs.BaseUrlHelper
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.ui.AppComponentHolder

class DeveloperInformationViewModel (
    flavorConstants: FeatureConfig,
    private val platformProvider: AuthPlatformResolver,
    private val sharedPrefs: UserPreferences,
    private val baseUrlHelper: BaseUrlHelper
) : ViewModel() {

    private val editorContent = flavorConstants.editorContent
    private val headOfficeContent = flavorConstants.headOfficeContent
    private val hspContent = flavorConstants.hostingServiceProviderContent

    /**
     * The API component is looked up through AppComponentHolder on every call rather than kept in
     * a field.
     */
    private fun getLicenseProvider() = AppComponentHolder.getApiComponent()

    fun getEditorContent() = editorContent

    fun getEnvironment() =
        when(this.sharedPrefs.getAuthenticationApi()) {
            AuthenticationApi.SAPI -> {
                // For SAPI the base URL is shown only when an Idx is stored; with no Idx the
                // result is null, and the fragment then hides the environment row.
                sharedPrefs.getIdx()?.let { baseUrlHelper.baseUrl }
            }
            AuthenticationApi.TVAPI -> {
                platformProvider.resolvePlatform()
            }
        }

    fun getHeadOfficeContent() = headOfficeContent

    fun getHspContent() = hspContent

    fun openOpenSourceLibs() {
        getLicenseProvider().trackWebPageOpened(AnalyticsTracker.WebPageType.OPEN_SOURCE_LIBS)
    }
}
