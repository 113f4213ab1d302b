package app.login

import api.ConsentManager
import app.base2.ProvisionRepository
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.tvapi.provision.Provision

class AuthenticationResolver(
    private val provisionRepository: ConsentManager,
    private val systemPropertiesMerger: ProvisionRepository,
    private val sharedPrefs: UserPreferences,
) {
    private var authenticationApi: AuthenticationApi? = null

    /**
     * Returns the [AuthenticationApi] that should be used by the app. Once resolved it is
     * cached for the lifetime of this resolver.
     */
    suspend fun getAuthenticationApi(): AuthenticationApi {
        // Any earlier resolution, including the SAPI fallback, is returned from the cache without
        // fetching the provision again.
        authenticationApi?.let { return it }

        return try {
            val provision = provisionRepository.fetchProvision()
            resolveAuthenticationApi(provision)
        } catch (e: Exception) {
            e.printStackTrace()
            // Fallback when resolving with the provision fails: resolve without one, which selects SAPI
            resolveAuthenticationApi(null)
        }
    }

    /**
     * Unlike getAuthenticationApi, a missing provision or a failed fetch returns null and leaves
     * the cache unset instead of falling back to SAPI.
     */
    suspend fun getAuthenticationApiOrNull(): AuthenticationApi? {
        authenticationApi?.let { return it }

        return try {
            val provision = provisionRepository.fetchProvision() ?: return null
            resolveAuthenticationApi(provision)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun resolveAuthenticationApi(provision: Provision?): AuthenticationApi {
        val selected = AuthenticationApiSelector.select(provision, sharedPrefs)
        // The cache is written before the provision is applied, so it keeps the selection even if
        // applyProvision throws.
        authenticationApi = selected

        // When TVAPI is used we need to apply the provision to the system properties merger.
        if (selected == AuthenticationApi.TVAPI && provision != null) {
            systemPropertiesMerger.applyProvision(provision)
        }

        return selected
    }
}
