/*
 * Plays one asset at a time on an ExoPlayer and turns its events into state the UI can observe.
 * loadMediaUrl launches a coroutine that builds a DRM-capable media source, prepares the player,
 * seeks to the starting point and starts an expiry window for the media URL. Player callbacks then
 * update the playback-state, buffering and OSD-message flows. Once the stream is ready they start
 * the stop-marker and countdown timers, and player errors go either to a lower-quality DRM retry
 * or to an error message. Every seek request passes through resolveSeekPosition, which can clamp
 * or refuse it based on the fast-forward flag, the commercial segments and the farthest position
 * reached.
 */
package app.player2

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.util.Log
import app.actions.AnalyticsTracker
import app.controllers.BouquetNotifier
import app.download2.NorvatorBandwidthMeter
import app.player.PlayerGestureHandler.SwipeDirection
import app.player.countdown.CommercialCutCalculator
import app.player.countdown.CountdownListener
import app.player.countdown.CountdownTimer
import app.player.countdown.MediaSourceFactory
import app.player.countdown.PlaybackState
import app.player.countdown.StopMarkerController
import app.player.tracks.ShortMediaTrack
import app.player.tracks.TrackSelectionManager
import app.player3.PlayerStatsTracker
import app.player3.QosTracker
import app.prefs2.UserPreferences
import app.prefs2.providerName
import app.prefs2.getTitleOrSeriesTitle
import app.prefs2.jsonGenres
import app.progress.ProgressItem
import app.progress.StreamType2
import app.progress.findAtPosition
import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.ds.network.NetworkReceiver
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.player.StreamInterval
import app.norvator.tv.norvator.model.player.TimelineCueType
import app.norvator.tv.norvator.model.player.isRestartFromPause
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.mapper.EventTimelineCueMapper
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MSQAssetParams
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.norvator.tv.norvator.model.tvapi.now
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.playback.exo2.PlayerEventLogger
import app.ui.DataAccessImpl
import app.util3.DebugInfoAdapter
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.HttpDataSource
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Acts as its own player listener and DRM session listener, so the instance must stay registered
 * until stopPlayback removes it and releases the player.
 */
class PlayerController2(
    override val player: ExoPlayer,
    private val bandwidthMeter: NorvatorBandwidthMeter,
    private val trackSelector: DefaultTrackSelector,
    private val stopMarkerController: StopMarkerController,
    private val msqBouquetController: BouquetNotifier,
    private val scope: CoroutineScope,
    private val assetCuePoints: AssetCuePoints,
    private val playerTimerListener: CountdownListener,
    private val statisticsController: QosTracker,
    private val analytics: AnalyticsTracker,
    private val playbackStatistics: PlayerStatsTracker,
    private val sharedPrefs: UserPreferences,
    private val connectivityManager: ConnectivityManager,
    private val debugViewAdapter : DebugInfoAdapter,
    private val trackSelectionController: TrackSelectionManager
) : PlayerController, Player.Listener, DrmSessionEventListener {

    /**
     * Starts at IDLE and is written only from the playback-state callback and its helpers.
     */
    private val _playerStateFlow = MutableStateFlow(PlaybackState.IDLE)
    override val playbackState: StateFlow<PlaybackState> get() = _playerStateFlow

    /**
     * clearPlayerError writes back the same kind of empty OSDData used here at start, and
     * showSeekMessage, handleError and buildErrorOsd replace it.
     */
    private val _playerErrorsStateFlow = MutableStateFlow(OSDData(""))
    override val osdData: StateFlow<OSDData> get() = _playerErrorsStateFlow

    /**
     * Becomes true when a DRM failure is answered by capping video quality, and loadMediaUrl
     * resets it to false. While it is true, onPlayerError skips the retry branch, so each load
     * gets at most one quality-cap retry.
     */
    private val _recoveryStateFlowFlow = MutableStateFlow(false)
    override fun isBuffering(): StateFlow<Boolean> = _recoveryStateFlowFlow
    override val isPlaying : MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Set at the end of preparePlayback; while it has not expired, DRM failures before the first
     * ready state are retried instead of shown.
     */
    private var expirableAssetData: Expirable<AssetMediaUrl>? = null

    private val eventLogger = PlayerEventLogger()
    /**
     * Rebuilt by updateTracks and read by sortedVideoFormats, so quality ranking and limiting
     * reflect the latest non-empty track list.
     */
    private var videoTracks :  ArrayList<Tracks.Group> = arrayListOf()

    private val handler = Handler()

    /**
     * Holds the start seek target until the first STATE_READY, which checks it once and then
     * clears it so later ready transitions skip the check.
     */
    private var initialPosition: Long? = 0L
    override var playerType = PlayerTypes.EXO2
    /**
     * replay = 1 lets a collector that subscribes later still receive the most recent program.
     */
    private val _programChanges = MutableSharedFlow<ShortAsset>(replay = 1)
    private var currentAssetMediaUrl: AssetMediaUrl? = null

    private var currentAsset: ShortAsset? = null
    private var job: Job? = null

    /**
     * The lambdas read progress and duration on every call, so the timer always sees the live
     * player position.
     */
    private val timer = CountdownTimer(
        scope = scope,
        getProgress = { progress },
        getDuration = { duration }
    )

    /**
     * Null means no segment data, which resolveSeekPosition handles differently from having
     * segments.
     */
    private var ffIntervals: List<ProgressItem>? = null
    private var disallowFastForward = false
    /**
     * Set on the first STATE_READY; from then on DRM errors no longer take the retry path until
     * reset or stopPlayback clears it.
     */
    private var newStreamHasStarted = false
    /**
     * Highest position recorded before seeks and rewinds; preparePlayback resets it to 0, and it
     * serves as the cap when fast-forward is limited.
     */
    private var mostFarthestProgressPoint = 0L

    /**
     * Registration happens in the constructor, before any media is loaded, and stopPlayback undoes
     * each of these calls.
     */
    init {
        player.addListener(this)
        player.addListener(eventLogger)
        player.addAnalyticsListener(statisticsController)
        player.addAnalyticsListener(eventLogger)
        bandwidthMeter.addEventListener(Handler(), statisticsController)
    }

    override val stopMarker: ShortStopMarker?
        get() {
            // Recomputed on every read from the current progress.
            return stopMarkerController.updateStopMarker(progress)
        }

    override val assetParams: MSQAssetParams?
        get() {
            // Null until loadMediaUrl has stored a media URL, so messages raised earlier carry no
            // asset parameters.
            return currentAssetMediaUrl?.let {
                MSQAssetParams(
                    assetId = it.asset.id,
                    assetTitle = it.asset.title,
                    assetStatsBlob = it.mediaUrl.statsBlob
                )
            }
        }

    override val languages: List<String>
        get() = trackSelectionController.getSelectedTrackIds()

    override val isLive: Boolean get() {
        return trackSelectionController.hasSelectableTracks()
    }

    override val isCasting: Boolean get() {
        return player.playWhenReady && !stopMarkerController.isTimerRunning()
    }

    override fun setQualityListener(onQualityChanged: (Int, Int) -> Unit) {
        // Ranks the new format among the selected group's formats sorted by bitrate and reports a
        // 1-based index and the total. With bitrates 500k, 1M and 3M, a switch to 1M reports (2,
        // 3). A null format reports nothing, and formats sharing a bitrate report once per match.
        eventLogger.setOnVideoFormatChangedListener { format ->
            val formats = sortedVideoFormats
            formats.forEachIndexed { index, videoFormat ->
                if (format != null && videoFormat.bitrate == format.bitrate) {
                    onQualityChanged.invoke(index + 1, formats.size)
                }
            }
        }
    }

    override suspend fun startCasting(
        asset: ShortAsset,
        stopMarker: ShortStopMarker?,
        isLive: Boolean,
        startingPoint: PlayerStartingPoint,
        playlistParam: String,
        shouldPause: Boolean,
        pausePosition: Long?,
        preferredSubtitles: String?,
        preferredAudio: String?
    ) {
    }

    override fun setEndTime(endTime: Long) {
        timer.endTime = endTime
    }

    override suspend fun getAdjacentChannel(
        channelId: String,
        direction: SwipeDirection
    ): ShortChannel? {
        // Only LEFT and RIGHT map to a neighbouring channel; any other direction yields null.
        return when (direction) {
            SwipeDirection.LEFT -> msqBouquetController.getPreviousChannel(channelId)
            SwipeDirection.RIGHT -> msqBouquetController.getNextChannel(channelId)
            else -> null
        }
    }

    override val tracks: List<ShortMediaTrack>
        get() = trackSelectionController.getTrackList()

    override fun selectTrack(track: ShortMediaTrack?) {
        trackSelectionController.selectTrack(track)
    }

    override fun setFastForwardIntervals(ffIntervals: List<StreamInterval>?) {
        // A null list leaves ffIntervals null rather than empty.
        this.ffIntervals = ffIntervals?.let { CommercialCutCalculator.buildSegments(it) }
    }

    override fun prepare() {
        // Records the farthest point before rewinding to the start, so a limited fast-forward can
        // still return up to what was already watched.
        if(mostFarthestProgressPoint < progress) {
            mostFarthestProgressPoint = progress
        }
        player.seekTo(0)
    }

    fun updatePlayerType(type: PlayerTypes) {
        playerType = type
    }

    override val isCurrentlyPlaying: Boolean get() = player.isPlaying


    override fun playAsset(asset: ShortAsset) {
        // For a channel the program currently airing is emitted, otherwise the asset itself.
        _programChanges.tryEmit((asset as? ShortChannel)?.now ?: asset)
        // Closes any open statistics session before starting a new one stamped with now.
        if (statisticsController.isPlaying()) {
            statisticsController.stop(progress)
            playbackStatistics.stop()
        }
        statisticsController.startSession(now, asset)
    }

    override fun stopPlayback() {
        // Cancels a pending preparation first so it cannot touch the player after release.
        job?.cancel()
        reset()
        newStreamHasStarted = false

        // Statistics are stopped while the player still reports a position, since progress reads
        // it and release comes last.
        playbackStatistics.stop()
        statisticsController.stop(progress)

        player.removeListener(this)
        player.removeListener(eventLogger)
        player.removeAnalyticsListener(statisticsController)
        player.removeAnalyticsListener(eventLogger)
        bandwidthMeter.removeEventListener(statisticsController)
        player.release()

        trackSelectionController.reset()
    }

    override fun reset() {
        // Stops the stop-marker timer with the current position and clears the countdown; the
        // listeners and the player are left in place.
        newStreamHasStarted = false
        stopMarkerController.stopTimer(progress)
        timer.reset()
    }

    override fun loadMediaUrl(
        context: Context,
        assetMediaUrl: AssetMediaUrl,
        shouldUseL3Workaround: Boolean
    ) {
        // State is updated synchronously before the coroutine runs, so assetParams and the current
        // asset already refer to the new stream while it prepares.
        statisticsController.setMediaUrl(assetMediaUrl.mediaUrl, this::progress)
        trackSelectionController.reset()
        currentAssetMediaUrl = assetMediaUrl
        currentAsset = assetMediaUrl.asset
        _recoveryStateFlowFlow.value = false
        // Cancelling the previous job keeps two preparations from interleaving on the same player.
        job?.cancel()
        job = scope.launch {
            preparePlayback(context, assetMediaUrl, shouldUseL3Workaround)
        }
    }

    private suspend fun preparePlayback(
        context: Context,
        assetMediaUrl: AssetMediaUrl,
        shouldUseL3Workaround: Boolean
    ) {
        // Each new stream starts with no farthest point, so fast-forward limits do not carry over
        // from the previous asset.
        mostFarthestProgressPoint = 0

        val mediaUrlData = assetMediaUrl.mediaUrl

        statisticsController.onMediaUrlRequested(assetMediaUrl.mediaUrlRequestTime)

        val playbackEvents = playbackStatistics.createMediaSourceListener(player, assetMediaUrl)
        // The URL the source plays is whatever playbackStatistics.resolveUrl returns for the media
        // URL.
        val drmUrl = playbackStatistics.resolveUrl(mediaUrlData.url)
        val type = MediaSourceFactory.getVideoType(mediaUrlData.mediaType.orEmpty())
        val defaultDrmLicenseUrl = mediaUrlData.drm?.licenseUrl.orEmpty()

        val mediaSource = MediaSourceFactory.createMediaSource2(
            context,
            drmUrl,
            type,
            defaultDrmLicenseUrl,
            bandwidthMeter,
            mediaUrlData.subtitles,
            shouldUseL3Workaround
        ).apply {
            // DRM session events reach this instance and load events reach the logger and the
            // statistics listener, all on the same handler.
            addDrmEventListener(handler, this@PlayerController2)
            addEventListener(handler, eventLogger)
            playbackEvents?.let { addEventListener(handler, it) }
        }

        // The second argument is ExoPlayer's resetPosition, so a restart keeps the player's
        // position state and any other load resets it.
        player.setMediaSource(mediaSource, !assetMediaUrl.isRestart)
        player.prepare()

        statisticsController.updateDebugUrls()

        // A paused asset is prepared without starting playback.
        player.playWhenReady = !assetMediaUrl.isPaused

        // An explicit initial position wins over the marker position; if both are null no seek
        // happens and the ready-state check is skipped.
        val initialPosition = (assetMediaUrl.initialPosition ?: mediaUrlData.marker?.position)?.also {
            player.seekTo(it)
        }

        this.initialPosition = initialPosition

        // The media URL counts as valid for the DRM refresh interval, or 300 seconds when none is
        // given.
        val expiresInSecs = assetMediaUrl.mediaUrl.drm?.refreshAfter ?: 300
        this.expirableAssetData = assetMediaUrl.expireIn(expiresInSecs)

        // The play event fires once preparation is issued, not when the first frame is shown.
        trackPlay(assetMediaUrl)
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean) {
        player.playWhenReady = playWhenReady
    }

    override fun onProgressChanged(newProgress: Int) {
        // Past assets can't be seeked beyond the current live point
        val target = (currentAsset as? PastAsset)?.let {
            newProgress.toLong().coerceAtMost(now - it.startTime)
        } ?: newProgress.toLong()

        // The position before the seek is recorded first, so jumping back never lowers the
        // farthest point.
        if(mostFarthestProgressPoint < progress) {
            mostFarthestProgressPoint = progress
        }

        // A null result means the seek is refused, so the player and countdown are left untouched.
        resolveSeekPosition(target)?.let { newPosition ->
            statisticsController.onSeekStarted()
            player.seekTo(newPosition)
            playerTimerListener.onReset()
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        this.isPlaying.value = isPlaying
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_IDLE -> {
                Log.e("test", "Player.STATE_IDLE")
                _playerStateFlow.value = PlaybackState.IDLE
            }
            Player.STATE_BUFFERING -> {
                Log.e("test", "Player.STATE_BUFFERING")
                statisticsController.onBuffering(progress)
                onPlaybackLoading()
            }
            Player.STATE_READY -> {
                Log.e("test", "Player.STATE_READY")
                // On the first ready state after a load, a restart stream that is not exactly at
                // its start position is sought there again.
                initialPosition?.let { position ->

                    val seekReached = player.currentPosition == position

                    if (!seekReached) {
                        if (currentAssetMediaUrl?.isRestart == true) {
                            initialPosition?.let(player::seekTo)
                        }
                    }
                }

                // Clearing it makes the check above run only once per load.
                initialPosition = null
                // Ending the stall also tells statistics whether playback is currently paused by
                // playWhenReady.
                statisticsController.onStallEnded(
                    positionInMillis = progress,
                    isPaused = !player.playWhenReady,
                )
                onPlaybackStarted()
            }
            Player.STATE_ENDED -> {
                Log.e("test", "Player.STATE_ENDED")
                // Statistics are closed before onPlaybackEnded2 resets the timers.
                statisticsController.stop(progress)
                playbackStatistics.stop()
                onPlaybackEnded2()
            }
        }

        super.onPlaybackStateChanged(playbackState)
    }

    override fun onPlaybackEnded() {
        // Toggles playback: a playing stream is paused through finish and reported as a user
        // pause, otherwise it is resumed through hideSubtitles and reported as resumed.
        if (player.isPlaying) {
            finish()
            statisticsController.pauseByUser(progress)
        } else {
            hideSubtitles()
            statisticsController.resume(progress)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // While the media URL is still valid, retry DRM failures with a lower video quality
        if ((error.cause is DrmSession.DrmSessionException || error.isDrmSystemError()) && !isBuffering().value) {
            if (expirableAssetData?.hasExpired == false && !newStreamHasStarted) {
                limitVideoQuality()
                Log.e("Player controller", "L3 security level error: $error")
                _recoveryStateFlowFlow.value = true
                return
            }
        }
        val categoryForError = error.toDrmErrorCategory()

        // Mapped DRM categories get an ERROR-level message, a behind-live-window error restarts
        // playback silently, and everything else becomes a FATAL message with the stack trace in
        // the debug view.
        when {
            categoryForError != null -> handleError(categoryForError, error)
            error is ExoPlaybackException && error.isBehindLiveWindow() -> player.restartPlayback()
            else -> {
                trackError(error)
                playbackStatistics.stop()
                debugViewAdapter.playerError = error.stackTraceToString()
                _playerErrorsStateFlow.value = buildErrorOsd(error)
            }
        }
    }


    override fun onTracksChanged(tracks: Tracks) {
        updateTracks(tracks)
    }

    override fun finish() {
        // Pausing also starts the stop-marker timer and sends the pause analytics event, but only
        // if the player was actually playing.
        if (player.isPlaying) {
            stopMarkerController.startTimer()
            player.pause()
            trackPause()
        }
    }

    override fun showError(translatedLabel: String?, errorOSD: OSDData) {
        statisticsController.reportError(translatedLabel, errorOSD)
    }

    fun clearPlayerError() {
        _playerErrorsStateFlow.value = OSDData("")
    }

    override fun hideSubtitles() {
        // Pauses the stop-marker timer and resumes playback; the subtitle renderer is not touched.
        stopMarkerController.pauseTimer()
        player.play()
    }

    override fun seekToPosition(position: Long) {
        player.seekTo(position)
    }

    override fun seekBy(deltaSeek: Long) {
        // The target is kept within 0 and duration; from 5000 a delta of -10000 gives 0, then the
        // normal seek rules apply.
        val target = (progress + deltaSeek).coerceAtLeast(minimumValue = 0L).coerceAtMost(duration)
        onProgressChanged(target.toInt())
    }

    override fun clearOsd() {
        timer.cancel()
    }

    private fun updateTracks(tracks: Tracks) {
        // An empty Tracks update is ignored, so the previous lists stay in effect.
        tracks.takeUnless(Tracks::isEmpty)?.let {
            videoTracks.clear()
            val audioTracks = arrayListOf<Tracks.Group>()
            val subtitleTracks = arrayListOf<Tracks.Group>()

            tracks.groups.forEach { group ->
                when (group.type) {
                    C.TRACK_TYPE_VIDEO -> videoTracks.add(group)
                    C.TRACK_TYPE_AUDIO -> audioTracks.add(group)
                    C.TRACK_TYPE_TEXT -> subtitleTracks.add(group)
                }
            }
            // The selected audio and text groups are set before the lists themselves; video groups
            // stay here for quality ranking.
            trackSelectionController.apply {
                setSelectedTracks(
                    audioTrack = audioTracks.firstOrNull { it.isSelected },
                    textTrack = subtitleTracks.firstOrNull { it.isSelected }
                )
                setTracks(audioTracks = audioTracks, textTracks = subtitleTracks)
            }
        }
    }

    override val duration: Long
        get() = if (player.duration == C.TIME_UNSET) 0 else player.duration

    val progress: Long
        get() = if (player.duration == C.TIME_UNSET) 0 else player.currentPosition

    private val sortedVideoFormats: List<Format>
        get() {
            // Only the currently selected video group is ranked; with no selected group, or an
            // empty one, the list is empty.
            val highQuality = videoTracks.firstOrNull { it.isSelected }?.mediaTrackGroup?.let { tracks ->
                if (tracks.length != 0) {
                    tracks
                } else null
            }
            return highQuality?.let { selectedTracks ->
                val videoFormats = ArrayList<Format>(selectedTracks.length).apply {
                    for (index in 0 until selectedTracks.length) {
                        add(selectedTracks.getFormat(index))
                    }
                }
                videoFormats.sortWith { format1, format2 -> format1.bitrate - format2.bitrate }
                videoFormats
            } ?: emptyList()
        }

    private fun onPlaybackStarted() {
        newStreamHasStarted = true
        _playerStateFlow.value = PlaybackState.STARTED
        currentAsset?.let { asset ->
            val creditsPositionMillis = lazy {
                currentAssetMediaUrl?.let { mediaUrl ->
                    val totalDuration = duration
                    val eventCues = lazy { mediaUrl.mediaUrl.eventTimeline?.let { EventTimelineCueMapper.map(it) } }
                    val creditsEvent = lazy {
                        eventCues.value?.firstOrNull { it.type == TimelineCueType.CREDITS }?.position ?: -1L
                    }
                    if (totalDuration > 0 && creditsEvent.value >= 0) {
                        TimeUnit.MILLISECONDS.toSeconds(totalDuration - creditsEvent.value)
                    } else {
                        null
                    }
                }
            }

            // The threshold goes back to milliseconds and falls back to the asset's stored cue
            // point when there is no credits cue.
            stopMarkerController.updatePlayback(
                asset,
                progress,
                duration,
                threshold = TimeUnit.SECONDS.toMillis(
                    creditsPositionMillis.value ?: assetCuePoints.getCuePoint(asset)
                )
            )
            // A 5-second follow-up countdown is requested only when a credits cue was found;
            // otherwise -1 is passed.
            timer.startCountdown(
                almostThreshold = creditsPositionMillis.value ?: assetCuePoints.getCuePoint(asset),
                listener = playerTimerListener,
                nextCountdownDuration = if (creditsPositionMillis.value != null) 5L else -1L
            )
        }
    }

    private fun onPlaybackLoading() {
        _playerStateFlow.value = PlaybackState.LOADING
    }

    private fun onPlaybackEnded2() {
        _playerStateFlow.value = PlaybackState.ENDED
        // Ending also clears the stop-marker timer and countdown through reset.
        reset()
    }

    private fun resolveSeekPosition(targetProgress: Long): Long? {
        val strictFFWDEnabled = sharedPrefs.strictFastForward

        // Backward seeks go to handleSeekBack. For forward seeks, when fast-forward is disallowed
        // and there are no segments, strict mode refuses and otherwise the target is capped at the
        // farthest point. Example: with a farthest point of 60000, a target of 90000 yields 60000
        // and a message. With segments, forward seeks past the farthest point or in strict mode go
        // through resolveFastForward.
        return if (targetProgress < progress) handleSeekBack(
            targetProgress
        ) else {
            val isFastForwardDisallowed = isFastForwardDisallowed()
            if (isFastForwardDisallowed && ffIntervals == null) {
                if (strictFFWDEnabled) {
                    showChannelSeekMessage()
                    null
                } else if (targetProgress > mostFarthestProgressPoint) {
                    showChannelSeekMessage()
                    mostFarthestProgressPoint
                } else targetProgress
            } else {
                if (strictFFWDEnabled || mostFarthestProgressPoint < targetProgress) resolveFastForward(
                    targetProgress,
                    strictFFWDEnabled
                ) else targetProgress
            }
        }
    }

    private fun handleSeekBack(targetProgress: Long): Long {
        // For a restart-from-pause stream with fast-forward disallowed, seeking before the
        // stream's initial position is stopped there. Example: initial position 120000 and target
        // 30000 return 120000 and show a message.
        if (isFastForwardDisallowed() && currentAssetMediaUrl?.isRestartFromPause == true) {
            val streamStart = currentAssetMediaUrl?.initialPosition ?: 0L
            if (targetProgress < streamStart) {
                showChannelSeekMessage()
                return currentAssetMediaUrl?.initialPosition ?: targetProgress
            }
        }
        playerTimerListener.onReset()
        return targetProgress
    }

    private fun resolveFastForward(
        targetProgress: Long,
        strictFFWDEnabled: Boolean
    ): Long? {
        return if (strictFFWDEnabled) strictFF(targetProgress) else limitFastForward(targetProgress)
    }

    private fun limitFastForward(
        targetProgress: Long
    ): Long {
        // The segment is looked up at the farthest point. A commercial there keeps playback at the
        // farthest point, and a stream segment caps the target at its end.
        val commercial = ffIntervals?.findAtPosition(mostFarthestProgressPoint)
        return if (commercial?.streamType == StreamType2.COMMERCIALS) {
            showCommercialSeekMessage()
            mostFarthestProgressPoint
        } else if (commercial != null && commercial.streamType == StreamType2.STREAM
            && targetProgress > commercial.endTime
        ) {
            showCommercialSeekMessage()
            commercial.endTime
        } else targetProgress
    }

    private fun strictFF(
        targetProgress: Long,
    ): Long? {
        // Unlike limitFastForward, this looks up the segment at the current position. A commercial
        // there refuses the seek with null, and a target at or past a stream segment's end is
        // capped at that end.
        val commercial = ffIntervals?.findAtPosition(progress)
        val strictFFWDLimit = if (commercial?.streamType == StreamType2.COMMERCIALS) null
        else if (commercial != null
            && targetProgress >= commercial.endTime.toInt()
        ) {
            commercial.endTime
        } else targetProgress
        // A null result also differs from the target, so a refused seek shows the message too.
        if (strictFFWDLimit != targetProgress) {
            showCommercialSeekMessage()
        }
        return strictFFWDLimit
    }

    private fun trackPause() {
        // Nothing is sent until a media URL and asset are loaded. Unlike trackPlay, no genre is
        // sent.
        val mediaUrl = currentAssetMediaUrl ?: return
        val asset = currentAsset ?: return

        analytics.trackPlayerEvent(
            eventName = "pause",
            pageId = "details",
            startingPoint = mediaUrl.startedFrom,
            type = asset.type.type,
            assetTitle = (asset as? ShortChannel)?.now?.title ?: asset.title,
            contentOwner = asset.providerName,
            seriesTitle = asset.getTitleOrSeriesTitle(),
            contentGenre = null,
        )
    }

    private fun trackPlay(assetMediaUrl: AssetMediaUrl) {
        val asset = assetMediaUrl.asset
        analytics.trackPlayerEvent(
            eventName = "play",
            pageId = "details",
            startingPoint = assetMediaUrl.startedFrom,
            type = asset.type.type,
            assetTitle = (asset as? ShortChannel)?.now?.title ?: asset.title,
            contentOwner = asset.providerName,
            seriesTitle = asset.getTitleOrSeriesTitle(),
            contentGenre = asset.jsonGenres,
        )
    }

    private fun limitVideoQuality() {
        // Picks the widest format narrower than 1280 pixels; with none, no restriction is applied.
        // The bitrate cap preference takes precedence, then the low-bitrate rule, and otherwise
        // the chosen format's own bitrate. Example: widths 640, 960 and 1920 pick 960.
        val suitableTrack = sortedVideoFormats.filter { it.width < 1280 }
        if (suitableTrack.isEmpty()) return
        val filteredToLowQualityFormat = suitableTrack.maxByOrNull { it.width } ?: return
        when {
            sharedPrefs.isBitrateCapEnabled -> setRestriction(maxBitrate)
            filteredToLowQualityFormat.shouldUseLowBitrate() -> setRestriction(playerBitrateLimit)
            else -> setRestriction(filteredToLowQualityFormat.bitrate)
        }
    }

    private val maxBitrate: Int
        get() {
            val playerBitrateLimit = sharedPrefs.bitrateLimit
            val isConnected = NetworkReceiver.isConnected(connectivityManager)
            // Returns 1000000 when offline, when the limit is 0 or when it is 1000000 or more;
            // otherwise the limit itself, so 600000 while connected stays 600000.
            return if (!isConnected || playerBitrateLimit >= 1000000 || playerBitrateLimit == 0) {
                1000000
            } else playerBitrateLimit
        }

    /**
     * True only with a non-zero limit at or below this format's bitrate, low bitrate not disabled
     * and a network connection.
     */
    private fun Format.shouldUseLowBitrate() : Boolean = sharedPrefs.bitrateLimit != 0 && sharedPrefs.bitrateLimit <= this.bitrate
            && !sharedPrefs.isLowBitrateDisabled && NetworkReceiver.isConnected(connectivityManager)

    override fun setRestriction(restriction: Int) {
        // Only the maximum video bitrate changes; the other selector parameters are carried over.
        val parameters = trackSelector.parameters
            .buildUpon()
            .setMaxVideoBitrate(restriction)
            .build()
        trackSelector.setParameters(parameters)
    }
    private val playerBitrateLimit: Int get() = sharedPrefs.bitrateLimit

    private fun showChannelSeekMessage() {
        showSeekMessage("sg.ui.player.seek.channel")
    }

    private fun showCommercialSeekMessage() {
        showSeekMessage("sg.ui.player.seek.commercial")
    }

    private fun showSeekMessage(stringKey: String) {
        // Seek notices are INFO level and replace any message currently in the OSD flow.
        val error = OSDData(
            errorMessage = stringKey,
            errorPrefixMessage = "sg.ui.player.seek",
            errorLevel = ErrorLevel.INFO,
            messageContext = MessageQueryContext.PLAYER,
            assetParams = assetParams
        )
        _playerErrorsStateFlow.value = error
    }

    fun isFastForwardDisallowed(): Boolean {
        return disallowFastForward
    }

    override fun setMuted(disallowFastForward: Boolean) {
        // Stores the flag that isFastForwardDisallowed returns and that the seek rules read.
        this.disallowFastForward = disallowFastForward
    }

    private fun buildErrorOsd(error: PlaybackException): OSDData {
        val playerErrorCode = toPlayerErrorCode(error)
        // Subtitle rendering failures get their own message key; all other errors use the
        // stream-problem key.
        val messageKey = if (error.isSubtitleRenderingError()) "sg.ui.subtitle.broken" else "sg.ui.error.player.stream_problem"
        // For codes 800 to 899 the HTTP status and message of the third-level cause are appended
        // to the message code. Example: the message code followed by "HTTP 403 - Forbidden".
        val println = when (playerErrorCode.errorCode) {
            in 800..899 -> {
                val cause = error.cause?.cause?.cause as? HttpDataSource.InvalidResponseCodeException
                val responseCode = cause?.responseCode
                val responseMessage = cause?.responseMessage
                "HTTP $responseCode - $responseMessage"
            }
            else -> null
        }
        val finalErrorMessage = if (println.isNullOrEmpty()) {
            playerErrorCode.messageCode
        } else {
            "${playerErrorCode.messageCode} $println"
        }
        return OSDData(
            errorMessage = messageKey,
            errorPrefixMessage = "sg.ui.error.player",
            errorCode = playerErrorCode.errorCode.toString(),
            errorLevel = ErrorLevel.FATAL,
            buttonActions = emptyList(),
            additionalAppMessage = playerErrorCode.errorMappingDescription?.message,
            messageContext = MessageQueryContext.PLAYER,
            assetParams = assetParams,
            additionalMessage = finalErrorMessage,
            errorCategoryForScreen = playerErrorCode.category.type
        )
    }

    private fun handleError(error: DrmErrorCategory, originalError: PlaybackException) {
        trackError(error = originalError)
        playbackStatistics.stop()
        // The debug view gets the translated label, while the OSD keeps the untranslated label
        // with the stack trace as its additional message.
        debugViewAdapter.playerError = DataAccessImpl.getTranslations().translate(error.label)
        val osd = OSDData(
            errorMessage = error.label,
            errorCode = error.errorCode,
            errorLevel = ErrorLevel.ERROR,
            messageContext = MessageQueryContext.PLAYER,
            additionalMessage = originalError.stackTraceToString(),
            assetParams = assetParams
        )
        _playerErrorsStateFlow.value = osd
    }

    private fun trackError(error: Exception) {
        // Nothing is reported until an asset has been loaded.
        currentAsset?.let { analytics.trackException(e = error, contentId = it.id, type = it.type.type) }
    }

    override fun retry() {
        // Clears the message before re-preparing the player with its current media source.
        clearPlayerError()
        player.prepare()
    }

    override fun programChanges(): Flow<ShortAsset> = _programChanges

    companion object

}
