package app.norvator.tv.norvator.common

import app.controllers.MsqEntitlementsRepository
import app.controllers.ProfileNotifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Reloads the profile and the entitlements; AppLifeAwareDataChangeHandler calls it while the app is in front. */
class DataRefresher(
    private val scope: CoroutineScope,
    private val profileNotifier: ProfileNotifier,
    private val entitlements: MsqEntitlementsRepository
) {
    fun refresh() {
        scope.launch {
            profileNotifier.refreshProfile()
            entitlements.refresh()
        }
    }
}
