/*
 * Base for a PlayerController whose playback runs on a cast receiver rather than a local player,
 * so most local-player operations are empty and the class keeps playback state only in flows.
 * startCasting launches a job on the shared scope that emits a ShortAssetData on playerAssetData
 * after the cast delay, cancelling any job still pending. resolveCastAsset turns an asset id into
 * a CastAsset through TvApi lookups, filling in the stream type and the channel. Position reads go
 * through lastProgress, and seeking is funnelled into the abstract seekToTime. Subclasses supply
 * the receiver-specific loading, pausing, tracks and session handling.
 */
package app.cast.injection

import android.content.Context
import app.player.PlayerGestureHandler
import app.player.countdown.PlaybackState
import app.player.tracks.ShortMediaTrack
import app.player2.PlayerController
import app.playback.ShortAssetData
import util.delayedZero
import app.cast.CastViewRepository
import app.cast.ui.StreamTypeResolver
import app.chromecast.CastController
import app.prefs2.getChannelIdIfAvailable
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MSQAssetParams
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.player.StreamInterval
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.tvapi.TvApi
import com.google.android.exoplayer2.ExoPlayer
import player.TrickplayRestrictions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * The scope runs the delayed asset emissions, and the TvApi serves every asset lookup made by
 * resolveCastAsset.
 */
abstract class CastPlayerBase(
    protected val scope: CoroutineScope,

    private val mirrorHandler: CastController,
    protected val tvApiTransaction: TvApi,
    protected val castDevicesRepository: CastViewRepository,
) : PlayerController {

    var currentlyPlayingAsset: CastAsset? = null
    /**
     * This has no replay and no buffer, so only collectors active at emit time receive an asset,
     * and emit suspends until they have taken it.
     */
    protected val _playerAssetData = MutableSharedFlow<ShortAssetData?>()
    val playerAssetData: Flow<ShortAssetData?> = _playerAssetData
    /**
     * Replay of one lets a collector that subscribes late still get the latest track list,
     * including the empty list from resetTrackData.
     */
    protected val _mediaTrackData = MutableSharedFlow<ArrayList<ShortMediaTrack>?>(1)
    val mediaTrackData: Flow<ArrayList<ShortMediaTrack>?> = _mediaTrackData
    /**
     * Replay of one means resetTrackData's null stays visible to later collectors until a new
     * value replaces it.
     */
    protected val _ffRestrictions = MutableSharedFlow<TrickplayRestrictions?>(1)
    val ffRestrictions: Flow<TrickplayRestrictions?> = _ffRestrictions
    override val isCasting: Boolean
        get() = true
    /**
     * Starts at IDLE, and playbackState hands out this same mutable flow, so anything holding the
     * controller can change the state.
     */
    private val playerStateFlow = MutableStateFlow(PlaybackState.IDLE)
    override val playbackState: MutableStateFlow<PlaybackState>
        get() = playerStateFlow
    /**
     * clearOsd writes back this same initial value.
     */
    private val playerErrorsStateFlow = MutableStateFlow(OSDData(""))
    /**
     * Nothing in this class writes it, so isBuffering keeps reporting false unless this value
     * changes.
     */
    private val recoveryStateFlowFlow = MutableStateFlow(false)
    private var disallowFastForward = false
    /**
     * These public fields hold the receiver's last reported values; currentPosition and duration
     * read them and return 0 until they are set.
     */
    var lastProgress = 0L
    var lastDuration = 0L
    override val isLive: Boolean
        get() = false
    override val stopMarker: ShortStopMarker?
        get() = null
    override val assetParams: MSQAssetParams?
        get() = null
    override var playerType: PlayerTypes = PlayerTypes.CHROMECAST
    /**
     * A null isPlaying value counts as not playing.
     */
    override val isCurrentlyPlaying: Boolean
        get() = isPlaying.value == true

    override fun setEndTime(endTime: Long) {}

    override fun reset() {}

    /** The receiver shows its own errors; the error is only kept as the OSD state. */
    override fun showError(translatedLabel: String?, errorOSD: OSDData) {
        playerErrorsStateFlow.value = errorOSD
    }

    override fun clearOsd() {
        playerErrorsStateFlow.value = OSDData("")
    }

    fun onStop() {}

    /**
     * Open so a subclass can report position differently; seekBy uses it as its base position.
     */
    open val currentPosition: Long
        get() = lastProgress

    override val languages: List<String>
        get() = emptyList()
    override val tracks: List<ShortMediaTrack>
        get() = emptyList()

    override fun selectTrack(track: ShortMediaTrack?) {}

    abstract val streamType: StreamType?

    abstract fun onStreamEnded()

    abstract val isLiveAsset: Boolean

    override fun stopPlayback() {}

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean) {}

    abstract fun togglePause(force: Boolean, doOnRestart: () -> Unit = {})

    override fun onPlaybackEnded() {
        // Whether this pauses or resumes depends on the subclass's togglePause.
        togglePause(force = false)
    }

    override fun onProgressChanged(newProgress: Int) {
        // The Int progress is widened and used directly as the target time for seekToTime.
        seekToTime(newProgress.toLong())
    }

    override fun setFastForwardIntervals(ffIntervals: List<StreamInterval>?) {}

    override fun prepare() {}

    fun release() {}
    override val duration: Long
        get() = lastDuration

    abstract val durationOrNull: Long?
    /** Playback runs on the receiver, so there is no local player to hand out. */
    override val player: ExoPlayer
        get() = throw IllegalStateException("A cast player has no local ExoPlayer")

    override suspend fun getAdjacentChannel(channelId: String, direction: PlayerGestureHandler.SwipeDirection): ShortChannel? = null

    abstract val playlistId: String

    override fun playAsset(
        asset: ShortAsset,
    ) {
    }

    override fun setQualityListener(onQualityChanged: (quality: Int, resolution: Int) -> Unit) {}

    override suspend fun startCasting(
        asset: ShortAsset,
        stopMarker: ShortStopMarker?,
        isLive: Boolean,
        startingPoint: PlayerStartingPoint,
        playlistParam: String,
        shouldPause: Boolean,
        pausePosition: Long?,
        preferredSubtitles: String?,
        preferredAudio: String?,
    ) {
        // Emit the asset to be cast, delayed by 700 ms
        job?.cancel()
        // The previous job is cancelled first, so an earlier asset that has not been emitted yet
        // is dropped and only the latest call's data reaches playerAssetData.
        job = scope.launch {
            delayedZero(CAST_DELAY_MILLIS, TimeUnit.MILLISECONDS).collect {
                _playerAssetData.emit(
                    ShortAssetData(
                        asset = asset,
                        stopMarker = stopMarker,
                        isLive = isLive,
                        shouldPause = shouldPause,
                        pausePosition = pausePosition,
                        startingPoint = startingPoint,
                        playlistParam = playlistParam,
                        preferredSubtitles = preferredSubtitles,
                        preferredAudio = preferredAudio,
                    ),
                )
            }
        }
    }

    /**
     * Holds the pending emission so the next startCasting call can cancel it.
     */
    private var job: Job? = null

    override fun hideSubtitles() {}

    override fun finish() {}

    override fun seekToPosition(position: Long) {}

    override fun isBuffering(): StateFlow<Boolean> = recoveryStateFlowFlow

    override fun setRestriction(restriction: Int) {}

    override val osdData: StateFlow<OSDData>
        get() = playerErrorsStateFlow

    override fun setMuted(disallowFastForward: Boolean) {
        this.disallowFastForward = disallowFastForward
    }

    abstract fun seekToTime(timeMills: Long)

    abstract fun runAfterResume(doAfterOnResumeController: () -> Unit)

    /**
     * Restrictions are cleared to null and tracks to an empty list. Because both flows replay,
     * later collectors also see the cleared state.
     */
    suspend fun resetTrackData() {
        _ffRestrictions.emit(null)
        _mediaTrackData.emit(ArrayList())
    }

    /**
     * Returns null when the asset itself cannot be fetched or has no single stream (a series); an
     * explicit type takes precedence over the resolved one.
     */
    suspend fun  resolveCastAsset(assetId: String, type: StreamType?, playlistParam: String?): CastAsset? {
        val asset = fetchTvApiAsset(assetId) ?: return null
        // An explicit type skips resolveStreamType, and a null type that cannot be resolved ends
        // the call with null.
        val tmpStreamType = type ?: resolveStreamType(asset) ?: return null
        // A channel serves as its own channel. For any other asset the channel is looked up by id,
        // and a result that is not a ShortChannel becomes null.
        val tmpChannel = asset as? ShortChannel ?: fetchChannelIfNeeded(asset)
        // For a channel, the cast target is its current programme, or the channel itself when now
        // is null.
        val castAsset1 = if (asset is ShortChannel) asset.now ?: asset else asset
        val castAsset = CastAsset(castAsset1, tmpChannel as? ShortChannel, tmpStreamType, playlistParam)
        // For a VOD with hasSeries, the result comes from resolveVodCast. If that returns null,
        // the elvis falls back to the castAsset built above, so series lookup failures do not
        // cause a null result.
        return (castAsset.asset as? ShortVod)?.let {
            if (it.hasSeries) resolveVodCast(it, playlistParam) else castAsset
        } ?: castAsset
    }

    /**
     * Needs a series id and a successful series fetch. On success it writes the series title into
     * the vod and returns a VOD-typed CastAsset without a channel, ignoring the type and channel
     * resolved earlier.
     */
    private suspend fun resolveVodCast(vod: ShortVod, playlistId: String?): CastAsset? {
        val seriesAsset = fetchTvApiAsset(vod.seriesId ?: return null) ?: return null
        vod.seriesTitle = seriesAsset.title
        return CastAsset(vod, null, StreamType.VOD, playlistId)
    }

    /**
     * The subclass's streamType takes precedence, and the resolver is asked only when it is null.
     */
    private fun resolveStreamType(asset: ShortAsset): StreamType? = streamType
        ?: StreamTypeResolver.resolve(asset, isLiveAsset)

    private suspend fun fetchChannelIfNeeded(asset: ShortAsset): ShortAsset? {
        // An asset without an available channel id yields no channel, and no request is made.
        val channelId = asset.getChannelIdIfAvailable() ?: return null
        return fetchTvApiAsset(channelId)
    }

    private suspend fun fetchTvApiAsset(tvapiId: String): ShortAsset? {
        // A null data result is treated by every caller here as a failed lookup.
        return tvApiTransaction.singleAsset(tvapiId).data
    }

    override fun seekBy(deltaSeek: Long) {
        // For a LIVE_TV past asset the base is the time elapsed since its start. For example,
        // getNow() at 10000, startTime at 4000 and a deltaSeek of 30 give seekToTime(6030).
        val seek = currentlyPlayingAsset?.let { cast ->
            val pastAsset = cast.asset as? PastAsset
            if (cast.streamType == StreamType.LIVE_TV && pastAsset != null) {
                getNow() - pastAsset.startTime
            } else {
                currentPosition
            }
        } ?: currentPosition
        seekToTime(seek + deltaSeek)
    }

    abstract fun setSubtitleIds(ids: LongArray?)

    companion object {
        private const val CAST_DELAY_MILLIS = 700L
    }

    abstract fun loadCastAsset(
        currentAsset: CastAsset,
        stopMarker: ShortStopMarker?,
        onError: ((CastAsset, GenericErrorResponse) -> Unit)?,
        shouldPause: Boolean,
        pausePosition: Long?,
        preferredSubtitles: String?,
        preferredAudio: String?,
        doAfterSuccess: () -> Unit,
    )

    abstract fun clearPlayer()

    abstract fun fetchTracks(setTracks: (ArrayList<ShortMediaTrack>) -> Unit)

    abstract val castAsset: CastAsset?

    abstract fun startCasting(castAsset: CastAsset)

    abstract val sessionId: String?

    protected fun getCastDeviceName() = castDevicesRepository.getSelectedModelName()

    override fun loadMediaUrl(
        context: Context,
        assetMediaUrl: AssetMediaUrl,
        shouldUseL3Workaround: Boolean,
    ) {
    }
}
