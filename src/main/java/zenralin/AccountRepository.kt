/*
 * Reports account state and serves translated account texts from preferences, gated on whether the
 * fetched provision's SSO authenticator lists the Account function. Both text getters return null
 * when that check passes and the translated preference value otherwise, while hasAccount returns
 * the check itself.
 */
package zenralin

import api.ConsentManager
import app.di3.TranslationService
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import com.google.gson.Gson
import app.auth.xml.getTvapiSsoAuthenticator
import okhttp3.OkHttpClient

class AccountRepository(
    private val gson: Gson,
    private val provisionRepository: ConsentManager,
    private val sharedPrefs: UserPreferences,
    private val translator: TranslationService,
    private val okHttpClient: OkHttpClient
) {
    /**
     * False when the provision, the authenticator or its function map is missing, and true only if
     * the map has an Account key.
     */
    private suspend fun isAccountAuthenticated(): Boolean {
        val provision = provisionRepository.fetchProvision()
            ?: return false
        val authenticator = provision.getTvapiSsoAuthenticator()
            ?: return false
        return authenticator.authenticationFunctions
            ?.containsKey(AuthenticationFunction.Account)
            ?: return false
    }

    suspend fun getMyAccount(): String? {
        if (isAccountAuthenticated()) {
            return null
        }
        return sharedPrefs.getTranslated(translator, "myAccount")
    }

    suspend fun getUnsubscribeUrl(): String? {
        if (isAccountAuthenticated()) {
            return null
        }
        return sharedPrefs.getTranslated(translator, "unsubscribe")
    }

    suspend fun hasAccount(): Boolean {
        return isAccountAuthenticated()
    }
}
