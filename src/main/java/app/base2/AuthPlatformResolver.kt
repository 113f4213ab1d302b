/*
 * Picks the platform value to send: null under SAPI; under TVAPI the stored platform, or the
 * constructor's platform when none is stored.
 */
package app.base2

import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi

class AuthPlatformResolver(
    private val platform: String,
    private val sharedPrefs: UserPreferences
) {
    fun resolvePlatform(): String? =
        when (sharedPrefs.getAuthenticationApi2()) {
            AuthenticationApi.SAPI -> null
            AuthenticationApi.TVAPI -> sharedPrefs.getStoredPlatform() ?: platform
        }
}
