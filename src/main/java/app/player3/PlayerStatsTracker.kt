/*
 * Ties a StreamingManager and a HeartbeatController to playback. initStatsLibs initializes the
 * manager at most once, and resolveUrl swaps in a resolved URL when one is available.
 * createMediaSourceListener starts a session for a player and asset, and stop ends both the
 * heartbeat and the session.
 */
package app.player3

import app.norvator.tv.norvator.model.player.AssetMediaUrl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.MediaSourceEventListener
import heartbeat.HeartbeatController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.account.injection.StreamingManager

class PlayerStatsTracker(
    private val telroFenManager: StreamingManager,
    private val heartbeatTokenUseCase: HeartbeatController
) {

    /**
     * Guards initTelroFen so repeated initStatsLibs calls initialize it only once.
     */
    private var isStatsLibsInitialized = false

    fun stop() {
        heartbeatTokenUseCase.stopHeartbeat()
        telroFenManager.stopSession()
    }

    private suspend fun fetchToken(url: String): String? {
        // The resolve call runs on the IO dispatcher, so the suspending caller's thread is not
        // blocked by it.
        return withContext(Dispatchers.IO) {
            telroFenManager.resolveUrl(url)
        }
    }

    /**
     * Returns the URL resolved by the smart lib, or stops the session and keeps the original URL.
     */
    suspend fun resolveUrl(currentURL: String): String {
        var result = currentURL
        // When resolving yields null, the session is stopped and the input URL is returned
        // unchanged; otherwise the resolved URL replaces it.
        val resolvedURL = fetchToken(currentURL) ?: run {
            telroFenManager.stopSession()
            return@run null
        }
        resolvedURL?.let { result = it }
        return result
    }

    fun initStatsLibs() {
        if (!isStatsLibsInitialized) {
            telroFenManager.initTelroFen()
            isStatsLibsInitialized = true
        }
    }

    fun createMediaSourceListener(player: ExoPlayer, assetMediaUrl: AssetMediaUrl): MediaSourceEventListener? =
        runBlocking {
            telroFenManager.startSession(player, assetMediaUrl)
        }
}
