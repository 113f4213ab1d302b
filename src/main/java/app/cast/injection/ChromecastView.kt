/*
 * Plays assets on a Chromecast on top of CastPlayerBase. Each playback query reads the current
 * session's remote media client or the castContext helpers, and falls back to the last loaded
 * asset and the progress fields kept here. A load first fetches a mirror token from the TV API,
 * then sends a request whose custom data comes from MirrorDataFactory. Only a successful load
 * records the asset and resets progress. Pausing a playing receiver emits a stop marker for the
 * position reached. Token errors, a missing session and failed loads all reach the caller through
 * onError as a GenericErrorResponse.
 */
package app.cast.injection

import app.cast.CastViewRepository
import app.cast.ui.StopMarkerFlow
import com.google.gson.Gson
import app.cast.getPlaylist
import app.cast.getRestrictions
import app.cast.getStreamDuration
import app.cast.getStreamPosition
import app.cast.getStreamType
import app.cast.getTrackInfo
import app.chromecast.CastController
import app.norvator.tv.norvator.model.cast.MirrorTokenRequest
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.ShortAssetWithChannel
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.player.tracks.ShortMediaTrack
import app.prefs2.UserPreferences
import app.prefs2.bestImage
import app.tvapi.TvApi
import casting.MirrorDataFactory
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The Chromecast player: it loads assets on the receiver of the current cast session, with the
 * mirror token and casting parameters in the load request's custom data, and drives the
 * receiver's playback through the session's remote media client.
 */
class ChromecastView(
    mirrorHandler: CastController,
    tvApiTransaction: TvApi,
    castDevicesRepository: CastViewRepository,
    private val castContext: CastContext?,
    featureLevel: Int,
    gson: Gson,
    scope: CoroutineScope,
    private val sharedPrefs: UserPreferences,
    private val castStopMarkerEvent: StopMarkerFlow,
) : CastPlayerBase(scope, mirrorHandler, tvApiTransaction, castDevicesRepository) {

    /**
     * This is looked up again on each access, so it follows session changes. It is null when there
     * is no context, session or client, and the methods below check for that before touching the
     * receiver.
     */
    private val remoteMediaClient: RemoteMediaClient?
        get() = castContext?.sessionManager?.currentCastSession?.remoteMediaClient

    /** Whether the receiver is playing, as its status updates report it. */
    override val isPlaying: StateFlow<Boolean> = castDevicesRepository.getStatusUpdateSource()

    /** The receiver's stream type; before the receiver reports one, that of the asset last loaded. */
    override val streamType: StreamType?
        get() = castContext.getStreamType() ?: currentlyPlayingAsset?.streamType

    override val isLiveAsset: Boolean
        get() = streamType == StreamType.LIVE_TV

    override val durationOrNull: Long?
        get() = castContext.getStreamDuration()

    /**
     * lastProgress is set by seekToTime and is reset to 0 by a successful load and by clearPlayer.
     */
    override val currentPosition: Long
        get() = castContext.getStreamPosition() ?: lastProgress

    /**
     * Gives an empty string when neither the receiver nor the last loaded asset names a playlist.
     */
    override val playlistId: String
        get() = castContext.getPlaylist() ?: currentlyPlayingAsset?.playlistParam ?: ""

    override val castAsset: CastAsset?
        get() = currentlyPlayingAsset

    /** The id of the asset the receiver plays, from the custom data the app sent with it. */
    override val sessionId: String?
        get() = remoteMediaClient?.mediaStatus?.customData?.optString(ASSET_KEY)?.takeIf { it.isNotBlank() }

    fun isSessionUnavailable(): Boolean = remoteMediaClient == null

    fun requestStatus() {
        remoteMediaClient?.requestStatus()
    }

    /** A new stream is on the receiver: its position, length, restrictions and tracks are read again. */
    override fun onStreamEnded() {
        // Each value becomes 0 when the receiver reports none.
        lastProgress = castContext.getStreamPosition() ?: 0L
        lastDuration = castContext.getStreamDuration() ?: 0L
        // Restrictions and tracks are emitted from a coroutine, so they arrive after this method
        // has returned.
        scope.launch {
            _ffRestrictions.emit(castContext.getRestrictions())
            _mediaTrackData.emit(ArrayList(castContext.getTrackInfo().orEmpty()))
        }
    }

    /**
     * Pauses a playing receiver, telling the app where the asset stopped; a paused one is played
     * again only when [force] is set. The callback runs once the receiver has answered, or at once
     * without a session.
     */
    override fun togglePause(force: Boolean, doOnRestart: () -> Unit) {
        // Without a session nothing is paused, and the callback runs at once.
        val client = remoteMediaClient ?: return doOnRestart()
        when {
            // The stop marker is emitted in the result callback, after the receiver has answered
            // the pause.
            client.isPlaying -> client.pause().setResultCallback {
                emitStopMarker()
                doOnRestart()
            }
            // A paused receiver is resumed only when forced; otherwise the callback runs and the
            // state stays as it is.
            force -> client.play().setResultCallback { doOnRestart() }
            else -> doOnRestart()
        }
    }

    override fun seekToTime(timeMills: Long) {
        // lastProgress is set before the seek is sent, so currentPosition gives the target while
        // the receiver reports no position, and also when there is no session.
        lastProgress = timeMills
        remoteMediaClient?.seek(MediaSeekOptions.Builder().setPosition(timeMills).build())
    }

    /** Runs the block once the receiver's status is known; without a session it is not run. */
    override fun runAfterResume(doAfterOnResumeController: () -> Unit) {
        val client = remoteMediaClient ?: return
        // When the status is already known, the block runs before this method returns. Otherwise a
        // status request is sent, and the block runs in its result callback.
        if (client.mediaStatus != null) {
            doAfterOnResumeController()
        } else {
            client.requestStatus().setResultCallback { doAfterOnResumeController() }
        }
    }

    override fun setSubtitleIds(ids: LongArray?) {
        // Null becomes an empty array, so no track is left active.
        remoteMediaClient?.setActiveMediaTracks(ids ?: LongArray(0))
    }

    override fun loadCastAsset(
        currentAsset: CastAsset,
        stopMarker: ShortStopMarker?,
        onError: ((CastAsset, GenericErrorResponse) -> Unit)?,
        shouldPause: Boolean,
        pausePosition: Long?,
        preferredSubtitles: String?,
        preferredAudio: String?,
        doAfterSuccess: () -> Unit,
    ) {
        scope.launch {
            // The token is fetched before the session is checked, so a missing session is reported
            // only after a TV API round trip. A NorvatorErrorResult passes on its user code and
            // label; an ErrorResult passes on only its throwable's message.
            val mirrorToken = when (val result = tvApiTransaction.getMirrorToken(MirrorTokenRequest())) {
                is SuccessResult -> result.data
                is NorvatorErrorResult -> return@launch reportError(currentAsset, onError, result.error.userCode, result.error.label, result.error.message)
                is ErrorResult -> return@launch reportError(currentAsset, onError, null, null, result.throwable.message)
            }
            // The client is read once, after the token arrives. If there is no session by then,
            // the error message is "No cast session".
            val client = remoteMediaClient
                ?: return@launch reportError(currentAsset, onError, null, null, "No cast session")
            val customData = MirrorDataFactory.buildCastParams(
                currentAsset,
                mirrorToken,
                stopMarker,
                getCastDeviceName(),
                sharedPrefs.getLanguageCode(),
                shouldPause,
                pausePosition,
                preferredSubtitles,
                preferredAudio
            )
            // With shouldPause set, the asset loads without autoplay, and pausePosition travels
            // only in the custom data.
            val request = MediaLoadRequestData.Builder()
                .setMediaInfo(buildMediaInfo(currentAsset))
                .setAutoplay(!shouldPause)
                .setCustomData(customData)
                .build()
            // The asset and progress are recorded only on success. A failed load keeps the
            // previous asset and sends the status code as userCode, so status code 15 arrives as
            // "15".
            client.load(request).setResultCallback { result ->
                if (result.status.isSuccess) {
                    currentlyPlayingAsset = currentAsset
                    lastProgress = 0L
                    lastDuration = 0L
                    doAfterSuccess()
                } else {
                    reportError(currentAsset, onError, result.status.statusCode.toString(), null, result.status.statusMessage)
                }
            }
        }
    }

    override fun clearPlayer() {
        currentlyPlayingAsset = null
        lastProgress = 0L
        lastDuration = 0L
    }

    override fun fetchTracks(setTracks: (ArrayList<ShortMediaTrack>) -> Unit) {
        setTracks(ArrayList(castContext.getTrackInfo().orEmpty()))
    }

    override fun startCasting(castAsset: CastAsset) {
        // Loads with autoplay and with no stop marker, pause or track preferences. Failures go
        // nowhere because onError is null.
        loadCastAsset(castAsset, null, null, false, null, null, null) {}
    }

    private fun emitStopMarker() {
        // Nothing is emitted when no asset has been loaded.
        val assetId = currentlyPlayingAsset?.asset?.id ?: return
        val position = currentPosition
        // Uses the receiver's length when it reports one, else lastDuration.
        val duration = durationOrNull ?: lastDuration
        // No marker is emitted unless the position is above 0. A position of 0 occurs, for
        // example, when the receiver reports none and lastProgress is still 0.
        if (position <= 0) return
        scope.launch { castStopMarkerEvent.emit(assetId to ShortStopMarker(position, duration)) }
    }

    private fun buildMediaInfo(castAsset: CastAsset): MediaInfo {
        val asset = castAsset.asset
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
            putString(MediaMetadata.KEY_TITLE, asset.title)
            (castAsset.channel?.title ?: (asset as? ShortAssetWithChannel)?.channelTitle)?.let {
                putString(MediaMetadata.KEY_SUBTITLE, it)
            }
            asset.bestImage?.url?.let { addImage(WebImage(Uri.parse(it))) }
        }
        // Only LIVE_TV is marked as a live stream; every other stream type is sent as buffered.
        val streamType = if (castAsset.streamType == StreamType.LIVE_TV) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED
        // The content id comes from MirrorDataFactory.getAssetId. This MediaInfo carries no
        // content URL or MIME type, only the id, the stream type and the metadata.
        return MediaInfo.Builder(MirrorDataFactory.getAssetId(castAsset))
            .setStreamType(streamType)
            .setMetadata(metadata)
            .build()
    }

    private fun reportError(
        castAsset: CastAsset,
        onError: ((CastAsset, GenericErrorResponse) -> Unit)?,
        userCode: String?,
        label: String?,
        message: String?
    ) {
        onError?.invoke(castAsset, GenericErrorResponse(userCode, label, null, message, null))
    }

    companion object {
        /**
         * sessionId reads this key from the receiver's custom data. optString gives an empty
         * string for a missing key, which takeIf turns into null.
         */
        private const val ASSET_KEY = "assetId"
    }
}
