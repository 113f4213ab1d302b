/*
 * Declares what a player implementation offers: an ExoPlayer, playback, play and OSD state as
 * StateFlows, seek and lifecycle commands, casting, and media URL loading. It also extends
 * PlayerListener and TrackSource, so one object both drives playback and receives its events. Only
 * retry and programChanges have default bodies, which do nothing and emit nothing, so every
 * implementation must supply all the other members.
 */
package app.player2

import android.content.Context
import app.player.PlayerGestureHandler
import app.player.TrackSource
import app.player.countdown.PlaybackState
import app.player4.PlayerListener
import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.player.StreamInterval
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MSQAssetParams
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import com.google.android.exoplayer2.ExoPlayer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow

interface PlayerController : PlayerListener, TrackSource {
    val isLive: Boolean

    val duration: Long

    val assetParams: MSQAssetParams?

    val isCasting: Boolean

    val player: ExoPlayer

    var playerType: PlayerTypes

    val osdData: StateFlow<OSDData>

    val playbackState: StateFlow<PlaybackState>

    val isPlaying: StateFlow<Boolean>

    val isCurrentlyPlaying: Boolean

    val stopMarker: ShortStopMarker?

    fun playAsset(asset: ShortAsset)

    fun finish()

    fun seekToPosition(position: Long)

    fun seekBy(deltaSeek: Long)

    fun setEndTime(endTime: Long)

    fun reset()

    fun stopPlayback()

    fun prepare()

    fun showError(translatedLabel: String?, errorOSD: OSDData)

    fun isBuffering(): StateFlow<Boolean>

    /**
     * The callback receives the new height first and the width second, the reverse of the usual
     * width-then-height order.
     */
    fun setQualityListener(onQualityChanged: (newQualityHeight: Int, newQualityWidth: Int) -> Unit)

    fun setRestriction(restriction: Int)

    fun setMuted(muted: Boolean)

    fun setFastForwardIntervals(ffIntervals: List<StreamInterval>?)

    fun hideSubtitles()

    /**
     * Suspends while the channel is looked up; the nullable result lets callers handle the case
     * where no adjacent channel is returned.
     */
    suspend fun getAdjacentChannel(channelId: String, direction: PlayerGestureHandler.SwipeDirection): ShortChannel?

    fun clearOsd()

    /**
     * Start casting flow.
     */
    suspend fun startCasting(asset: ShortAsset, stopMarker: ShortStopMarker?, isLive: Boolean, startingPoint: PlayerStartingPoint, playlistParam: String, shouldPause: Boolean = false, pausePosition: Long? = null, preferredSubtitles: String? = null, preferredAudio: String? = null)

    /**
     * shouldUseL3Workaround defaults to false, so a caller has to pass true explicitly to get the
     * other loading path.
     */
    fun loadMediaUrl(context: Context, assetMediaUrl: AssetMediaUrl, shouldUseL3Workaround: Boolean = false)

    /** Prepares the current stream again after an error; players without a local stream do nothing. */
    fun retry() {}

    /** The program being played, each time the player starts one. */
    fun programChanges(): Flow<ShortAsset> = emptyFlow()
}
