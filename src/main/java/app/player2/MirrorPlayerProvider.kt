/*
 * Decides which cast player to hand out, if any, from the player type reported by the cast
 * controller and from Play Services availability. castPlayer calls resolvePlayer, and everything
 * is recomputed on each access.
 */
package app.player2

import android.app.Application
import android.util.Log
import app.cast.injection.CastPlayerBase
import app.cast.injection.ChromecastView
import app.chromecast.CastController
import app.config.FeatureConfig
import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.ui.PlayServicesChecker
import com.google.android.gms.cast.framework.CastContext

class MirrorPlayerProvider(
    val mirrorHandler: CastController,
    private val application: Application,
    private val castContext: CastContext?,
    private val flavorConstants: FeatureConfig,
    private val chromecastPlayerController: ChromecastView
) {
    /**
     * Builds a new checker on each call. It returns the injected view only when Play Services are
     * enabled and a CastContext exists; otherwise it logs and returns null.
     */
    fun resolveChromecastPlayer(): ChromecastView? {
        val playServicesChecker = PlayServicesChecker(flavorConstants)
        return if (playServicesChecker.isPlayServicesEnabled(application) && castContext != null) {
            chromecastPlayerController
        } else {
            Log.e(TAG, "PlayServices is not available")
            null
        }
    }

    fun resolvePlayer(): CastPlayerBase? {
        // Only CHROMECAST yields a player; every other type returns null without logging.
        return when (playerType) {
            PlayerTypes.CHROMECAST -> resolveChromecastPlayer()
            else -> null
        }
    }

    val playerType: PlayerTypes get() = mirrorHandler.getPlayerType()

    companion object {
        private const val TAG = "MirrorPlayerProvider"
    }

    /** The player that casting starts on, or null when no cast route can play. */
    val castPlayer: CastPlayerBase? get() = resolvePlayer()
}
