/*
 * Coordinates SSO login and full session reloads across the session handler, profile and
 * entitlement repositories, cache listeners and a shared reload flow that other code collects.
 */
package app.auth

import app.base2.SessionHandler2
import app.cache.CacheInvalidator
import app.controllers.MsqEntitlementsRepository
import app.controllers.ProfileNotifier
import app.zenvoto.ZenvotoApi
import app.norvator.tv.norvator.model.login.TvApiLoginResult
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import kotlinx.coroutines.flow.MutableSharedFlow

class SsoLoginController(
    private val sessionHandler: SessionHandler2,
    private val msqProfileController: ProfileNotifier,
    private val msqEntitlementsController: MsqEntitlementsRepository,
    private val cacheCleaner: CacheInvalidator,
    private val zenvotoHelper: ZenvotoApi,
    private val reloadEvent: MutableSharedFlow<Unit>,
) {
    /**
     * Entitlements are refreshed after the login call whatever it returned; the result is the
     * unwrapped login data and may be null.
     */
    suspend fun login(ssoTokenStrategy: SSOTokenStrategy): TvApiLoginResult? {
        val result = sessionHandler.login(
            ssoToken = ssoTokenStrategy,
        ).getData()

        msqEntitlementsController.refresh()

        return result
    }

    /**
     * Runs its steps in sequence: a fresh login first, then cache, profile and entitlement
     * refreshes, then the reload signal, with messages fetched last.
     */
    suspend fun reloadSessionData() {
        sessionHandler.login()
        cacheCleaner.notifyListeners()
        msqProfileController.refreshProfile()
        msqEntitlementsController.refresh()

        // emit suspends until every subscriber can take the value if the flow has no free buffer
        // room.
        reloadEvent.emit(Unit)

        zenvotoHelper.getMessages()
    }

}
