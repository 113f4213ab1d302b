/*
 * Decides from the user's entitlements whether an asset may play: missing entitlements block
 * playback, demo users may play only assets they are entitled to, and everyone else is never
 * restricted.
 */
package app.login.support

import app.controllers.MsqEntitlementsRepository
import app.norvator.tv.norvator.model.entitlements.UserEntitlements
import app.norvator.tv.norvator.model.tvapi.ShortAsset

class PlaybackRestrictionChecker(private val entitlementsController: MsqEntitlementsRepository) {

    suspend fun isPlaybackRestricted(asset: ShortAsset): Boolean {
        val entitlements: UserEntitlements? = entitlementsController.getEntitlements()

        return when {
            entitlements == null -> true
            entitlements.isDemo -> !entitlements.isEntitledToPlay(asset)
            else -> false
        }
    }
}
