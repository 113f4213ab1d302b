/*
 * Describes the TV API session as a contract: log-in returns a Result of TvApiLoginResult, the
 * token can be read, refreshed or expired, and log-in and log-out are signalled through a
 * MutableSharedFlow<Unit> and a LogOutEvent. The interface keeps no state; its implementation
 * does.
 */
package app.base2

import app.norvator.tv.norvator.model.login.TvApiLoginResult
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.provision.SessionProperties
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import kotlinx.coroutines.flow.MutableSharedFlow

/** TV API session: logs in, keeps the session token and signals log-in and log-out. */
interface SessionHandler2 {
    /**
     * Returned as a MutableSharedFlow, so a holder of the interface can emit into it as well as
     * collect from it.
     */
    fun getLogInEvent(): MutableSharedFlow<Unit>

    fun getLogOutEvent(): LogOutEvent

    fun getToken(): String?

    fun getOrRefreshToken(): String?

    fun isLoggedIn(): Boolean

    fun expireToken()

    suspend fun logout(withoutEmit: Boolean = false)

    /**
     * login and loginWithRetry take the same eight parameters with the same defaults, so a call
     * with no arguments passes nulls, false and zeros to either.
     */
    suspend fun login(
        ssoToken: SSOTokenStrategy? = null,
        sessionProperties: SessionProperties? = null,
        sendOldToken: Boolean = false,
        invocationCount: Int = 0,
        removeDevice: String? = null,
        ssoRefresh: Boolean = false,
        forcedRefreshDelay: Int = 0,
        handleRetry: Boolean = false,
    ): Result<TvApiLoginResult>

    suspend fun loginWithRetry(
        ssoToken: SSOTokenStrategy? = null,
        sessionProperties: SessionProperties? = null,
        sendOldToken: Boolean = false,
        invocationCount: Int = 0,
        removeDevice: String? = null,
        ssoRefresh: Boolean = false,
        forcedRefreshDelay: Int = 0,
        handleRetry: Boolean = false,
    ): Result<TvApiLoginResult>
}
