/*
 * Logs in with an SSO token through SessionHandler2 and keeps two user preferences in step with
 * the result: the token itself and the demo-mode flag.
 */
package app.auth

import app.base2.SessionHandler2
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.login.TvApiLoginResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy

class SsoLoginRepository(
    private val sharedPrefs: UserPreferences,
    private val sessionHandler: SessionHandler2
) {

    suspend fun loginWithSsoToken(
        ssoTokenStrategy: SSOTokenStrategy,
        sessionProperties: SessionProperties?,
        sendOldToken: Boolean = false,
        deviceToRemove: String? = null,
        forcedRefresh: Boolean = false,
        forcedRefreshDelay: Int = 0,
        handleRetry: Boolean = false
    ): Result<TvApiLoginResult> {
        // The token is saved before the login runs, so it stays stored even when the login fails.
        sharedPrefs.saveSsoToken(ssoTokenStrategy.token)
        val result = sessionHandler.login(
            ssoTokenStrategy, sessionProperties, sendOldToken,
            removeDevice = deviceToRemove,
            ssoRefresh = forcedRefresh,
            forcedRefreshDelay = forcedRefreshDelay,
            handleRetry = handleRetry
        )
        // The flag is stored as 1 only when demo is true; false or null stores 0, and a result
        // without data leaves the flag unchanged.
        result.data?.let {
            sharedPrefs.setDemoMode(if (it.demo == true) 1 else 0)
        }

        return result
    }
}
