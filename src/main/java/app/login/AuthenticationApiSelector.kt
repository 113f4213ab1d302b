/*
 * Chooses TVAPI when a non-null provision reports a TVAPI SSO type, and SAPI otherwise, including
 * when the provision is null.
 */
package app.login

import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.auth.xml.hasTvapiSsoType

object AuthenticationApiSelector {
    @JvmStatic
    fun select(provision: Provision?, sharedPrefs: UserPreferences): AuthenticationApi {
        val selected = if (provision != null && provision.hasTvapiSsoType()) {
            AuthenticationApi.TVAPI
        } else {
            AuthenticationApi.SAPI
        }
        // Every call overwrites the stored choice before returning it.
        sharedPrefs.setAuthenticationApi(selected)
        return selected
    }
}
