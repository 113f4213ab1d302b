/*
 * Turns player callbacks and session calls into quality-of-service messages for a notification
 * socket, and fills a debug view with timing and bitrate figures. The player owner calls
 * startSession, onMediaUrlRequested and setMediaUrl; the first onBuffering then starts the
 * initial-buffering clock, and the first onStallEnded ends it, marks the player ready and starts a
 * repeating ping. Later buffering without a user pause counts as a stall and sends a pause event.
 * Play, pause and end events, pings and errors carry the current asset, media URL and session
 * start time. Outgoing queries pass through a bounded channel drained by one consumer coroutine.
 */
package app.player3

import app.ui.mapOfNonNull
import app.ui.tickerLong
import app.controllers.BouquetNotifier
import app.messagequeue.NotificationSocket
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.channel.BouquetQoSData
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.message_queue.query.DataName
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageDataQuery
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageType
import app.norvator.tv.norvator.model.tvapi.message_queue.query.Params
import app.norvator.tv.norvator.model.tvapi.message_queue.query.WebSocketMessageQuery
import app.util3.DebugInfoAdapter
import app.util3.setIfNotNull
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.upstream.BandwidthMeter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.TimeUnit

class QosTracker(
    private val messageQueue: NotificationSocket,
    sharedPrefs: UserPreferences,
    private val scope: CoroutineScope,
    private val msqBouquetController: BouquetNotifier,
    private val debugViewAdapter: DebugInfoAdapter,
) : AnalyticsListener, BandwidthMeter.EventListener {

    /**
     * A zero or negative stored interval falls back to 30 seconds.
     */
    private val qosPingInterval = sharedPrefs.getPingInterval().takeIf { it > 0 } ?: DEFAULT_PING_TIMER_IN_SEC

    /**
     * Holds up to 50 queries; once full, each launched send suspends until the consumer takes one.
     */
    private val msqEventsChannel = Channel<WebSocketMessageQuery>(EVENTS_CAPACITY)

    // Stats
    private var timerSubscription: Job? = null
    /**
     * These three fields first hold a start time from getNow() and are later overwritten with the
     * elapsed milliseconds, so one field may hold either kind of value.
     */
    private var preparingMediaSourceTime: Long? = null
    private var initialBufferingTime: Long? = null
    private var mediaUrlRequestTime: Long? = null
    /**
     * Running bits-per-second average from onBandwidthSample; cleared after every ping.
     */
    private var averageSegmentDownloadRate: Int? = null
    private var bufferingStartTime: Long? = null
    private var totalStalledTime: Long = 0
    private var droppedFrames = 0
    private var totalStallsCount = 0
    /**
     * Set true by onStallEnded and false by resetSession; runOrDefer waits on it.
     */
    private val playerIsReady = MutableStateFlow(false)
    private var currentBouquetQoSData: BouquetQoSData? = null
    private var averagePlaybackBitrate: Int? = null
    private var currentMediaUrl: MediaUrl? = null
    private var currentAsset: ShortAsset? = null
    private var currentSessionInitTime: Long = 0
    private var currentPlaybackState = PlaybackState.IDLE
    /**
     * True from setMediaUrl until the first onStallEnded, marking the buffering before playback
     * first starts.
     */
    private var initialState = false
    private var trackSelections: Map<TrackType, Format>? = null
    private var seekInProgress = false
    private var trackChangeInProgress = false
    /**
     * Returns 0 until setMediaUrl supplies the player's position getter.
     */
    private var getPosition: () -> Long = ZeroPositionProvider


    init {
        // Consumer Coroutine
        scope.launch {
            // Forwards queued queries to the socket one at a time.
            msqEventsChannel.consumeEach { msqEvent -> messageQueue.sendRequest(msqEvent) }
        }
    }

    private fun sendQuery(query: WebSocketMessageQuery) {
        // Launched so callers never block, even when the channel is full.
        scope.launch { msqEventsChannel.send(query) }
    }

    private fun sendMessageDataQuery(messageDataQuery: MessageDataQuery) {
        sendQuery(WebSocketMessageQuery(MessageType.QOS, messageDataQuery))
    }

    private fun startAsset(asset: ShortAsset) {
        // The old bouquet data is cleared first, so data fetched for the previous channel is never
        // used for the new asset.
        currentAsset = asset
        currentBouquetQoSData = null
        // we need to send this query and don't wait for the response
        scope.launch { fetchBouquetQoSData(asset) }
    }

    private fun markInitialBufferingStart() {
        initialBufferingTime = getNow()
    }

    private fun endInitialBuffering() {
        // Converts the stored start time into elapsed milliseconds, clamped to at least 0; nothing
        // happens if no start was marked.
        initialBufferingTime = initialBufferingTime?.let { getNow().minus(initialBufferingTime!!).coerceAtLeast(0) }
        updateDebugView()
    }

    private fun endPreparingMediaSource() {
        preparingMediaSourceTime = preparingMediaSourceTime?.let { getNow().minus(preparingMediaSourceTime!!).coerceAtLeast(0) }
    }

    private fun resetSession() {
        // Stops the ping ticker. Stall counters are left alone here, because sendPing resets them.
        timerSubscription?.cancel()
        timerSubscription = null
        trackSelections = null
        currentPlaybackState = PlaybackState.IDLE
        initialState = false
        currentMediaUrl = null
        currentAsset = null
        currentBouquetQoSData = null
        currentSessionInitTime = 0
        playerIsReady.value = false
        bufferingStartTime = null
        preparingMediaSourceTime = null
        initialBufferingTime = null
        mediaUrlRequestTime = null
    }

    private fun resetStallStats() {
        totalStalledTime = 0
        totalStallsCount = 0
        droppedFrames = 0
        averageSegmentDownloadRate = null
    }

    private suspend fun fetchBouquetQoSData(asset: ShortAsset) {
        val data = if (asset is ShortChannel) msqBouquetController.getQoSData(asset.id) else null
        // The identity check drops a result that arrives after a different asset has started.
        if (currentAsset === asset) currentBouquetQoSData = data
    }

    private fun normalizeTime(time: Long): Long {
        // A value above one day in milliseconds is taken as a start timestamp and turned into
        // elapsed time. For example, 1500 stays 1500, but a timestamp 2000 ms in the past becomes
        // 2000.
        return if (time > 24 * 60 * 60 * 1000) getNow() - time else time
    }

    private fun resolveMediaType(asset: ShortAsset, mediaUrl: MediaUrl) =
        if (asset is ShortChannel) currentBouquetQoSData?.mediaType ?: mediaUrl.mediaType else mediaUrl.mediaType

    private fun resolveTrackType(format: Format): TrackType {
        return when {
            // Audio is checked before video. A null or unmatched MIME type gives TEXT, so
            // "video/avc" becomes VIDEO and a missing type becomes TEXT.
            format.sampleMimeType?.contains(TrackType.AUDIO.type) == true -> TrackType.AUDIO
            format.sampleMimeType?.contains(TrackType.VIDEO.type) == true -> TrackType.VIDEO
            else -> TrackType.TEXT
        }
    }

    private fun resolveAssetType(asset: ShortAsset) =
        if (asset is ShortChannel) currentBouquetQoSData?.type?.typeString ?: asset.type.type else asset.type.type

    //** Ping Timer Calls */

    private fun startPingTimer() {
        // Each emission of the ticker sends a ping. The job is kept so resetSession can cancel it.
        timerSubscription = scope.launch(Dispatchers.Main) {
            tickerLong(qosPingInterval.toLong(), TimeUnit.SECONDS).cancellable().collect { sendPing() }
        }
    }

    /**
     * The deferred branch waits once for the flag to turn true, then runs the actions 100 ms
     * apart.
     */
    private fun runOrDefer(actions: List<() -> Unit>) {
        // The ready branch runs the actions at once, with no delay between them.
        if (playerIsReady.value) {
            actions.forEach { it.invoke() }
        } else {
            scope.launch {
                playerIsReady.first { it }
                actions.forEach {
                    it.invoke()
                    delay(100)
                }
            }
        }
    }

    private fun pauseAt(positionInMillis: Long) {
        sendEvent(DataName.EVENT_PAUSE, positionInMillis)
        sendPing()
    }

    private fun sendPing() {
        // A ping needs both a media URL and an asset; without either nothing is sent and the stall
        // stats are kept.
        val mediaUrl = currentMediaUrl ?: return
        val asset = currentAsset ?: return
        val statsBlob = mediaUrl.statsBlob
        val assetId = asset.id
        // The position is sent in whole seconds, so 12,900 ms becomes 12.
        val currentTime = TimeUnit.MILLISECONDS.toSeconds(getPosition()).toInt()
        val eventState = currentPlaybackState.type
        val assetType = resolveAssetType(asset)
        val mediaType = resolveMediaType(asset, mediaUrl)
        val params = Params(sessionInit = currentSessionInitTime,
            stats = statsBlob,
            assetType = assetType,
            currentPlaybackTime = currentTime,
            eventState = eventState,
            mediaType = mediaType,
            assetId = assetId)

        sendMessageDataQuery(MessageDataQuery(DataName.PING, params))
        // reset totalStallsCount
        resetStallStats()
    }

    private fun playAt(positionInMillis: Long) {
        currentPlaybackState = PlaybackState.PLAYING
        sendEvent(DataName.EVENT_PLAY, positionInMillis)
    }

    private fun sendEvent(event: DataName, positionInMillis: Long?) {
        // A null position leaves the playback time empty instead of failing.
        val currentTime = positionInMillis?.let { TimeUnit.MILLISECONDS.toSeconds(it).toInt() }
        val mediaUrl = currentMediaUrl
        val asset = currentAsset
        // Unlike sendPing, the play state is not sent. The event is silently skipped when the URL
        // or asset is missing.
        if (mediaUrl != null && asset != null) {
            val assetType = resolveAssetType(asset)
            val params = Params(stats = mediaUrl.statsBlob,
                sessionInit = currentSessionInitTime,
                assetType = assetType,
                currentPlaybackTime = currentTime,
                mediaType = resolveMediaType(asset, mediaUrl),
                assetId = asset.id)
            sendQuery(WebSocketMessageQuery(MessageType.EVENT, MessageDataQuery(event, params)))
        }
    }

    private fun pausedByPlayer(positionInMillis: Long) {
        currentPlaybackState = PlaybackState.PAUSED_BY_PLAYER
        pauseAt(positionInMillis)
    }

    private fun updateDebugView() {
        // Each figure is written only when it exists. It is normalized because it may still hold a
        // start time rather than a duration.
        debugViewAdapter::playRequestTime.setIfNotNull(mediaUrlRequestTime?.let { "${normalizeTime(it)} millis" })
        debugViewAdapter::sourceLoadTime.setIfNotNull(preparingMediaSourceTime?.let { "${normalizeTime(it)} millis" })
        debugViewAdapter::initialBufferTime.setIfNotNull(initialBufferingTime?.let { "${normalizeTime(it)} millis" })
    }

    fun reportError(translatedTitle: String?, errorOSD: OSDData) {
        messageQueue.sendError(
            code = errorOSD.errorCode ?: "999",
            message = errorOSD.apiMessage,
            title = translatedTitle,
            context = errorOSD.context,
            errorLevel = errorOSD.errorLevel,
            trace = errorOSD.trace,
            params = Params(
                assetTitle = errorOSD.additionalParams?.assetTitle,
                stats = errorOSD.additionalParams?.assetStatsBlob,
                sessionInit = currentSessionInitTime.takeIf { it > 0 },
                endTime = currentSessionInitTime.takeIf { it > 0 }?.let { getNow() },
                assetId = errorOSD.additionalParams?.assetId,
            )
        )
    }

    fun setMediaUrl(mediaUrl: MediaUrl, getPosition: () -> Long) {
        this.getPosition = getPosition
        currentMediaUrl = mediaUrl
        // Marks the next buffering as initial buffering, not as a stall.
        initialState = true
    }

    fun updateDebugUrls() {
        debugViewAdapter::manifestUrl.setIfNotNull(currentMediaUrl?.url)
        debugViewAdapter::drmLicenseUrl.setIfNotNull(currentMediaUrl?.drm?.licenseUrl)
    }

    fun onBuffering(progress: Long) {
        // Initial buffering ends source preparation and starts the initial-buffering clock.
        // Buffering during a user pause does nothing. Any other buffering counts as a player pause
        // and starts the stall clock.
        if (initialState || currentPlaybackState == PlaybackState.PAUSED_BY_USER) {
            if (initialState) {
                endPreparingMediaSource()
                markInitialBufferingStart()
            }
        } else {
            pausedByPlayer(progress)
            bufferingStartTime = getNow()
            // Buffering caused by a seek or a track change is not added to the stall count.
            if (!seekInProgress && !trackChangeInProgress) debugViewAdapter.numberOfStalls = (++totalStallsCount).toString()
        }
    }

    fun onMediaUrlRequested(mediaUrlRequestTime: Long?) {
        this.mediaUrlRequestTime = mediaUrlRequestTime
        // Starts timing source preparation; endPreparingMediaSource turns this into a duration at
        // the first buffering.
        preparingMediaSourceTime = getNow()
    }

    fun pauseByUser(positionInMillis: Long) {
        currentPlaybackState = PlaybackState.PAUSED_BY_USER
        pauseAt(positionInMillis)
    }

    fun resume(positionInMillis: Long) {
        playAt(positionInMillis)
    }

    fun updateVideoTrack(videoTrack: AdaptiveTrackSelection) {
        val format = videoTrack.selectedFormat
        trackSelections?.let { selection ->
            if (selection.isNotEmpty() && playerIsReady.value) {
                if (format.id != selection[TrackType.VIDEO]?.id) {
                    trackSelections = selection + (TrackType.VIDEO to format)
                }
            }
        }
    }

    fun stop(positionInMillis: Long) {
        // The IDLE check makes repeated stop calls send nothing.
        if (currentPlaybackState == PlaybackState.IDLE) return
        currentPlaybackState = PlaybackState.IDLE
        sendEvent(DataName.EVENT_END, positionInMillis)
        // The end event and the ping go out before resetSession, because both need the URL and
        // asset that the reset clears.
        sendPing()
        resetSession()
    }

    fun startSession(sessionInitTime: Long, asset: ShortAsset) {
        startAsset(asset)
        currentSessionInitTime = sessionInitTime
    }

    //** Player Events */
    override fun onBandwidthSample(elapsedMs: Int, bytesTransferred: Long, bitrateEstimate: Long) {
        // Turns bytes into bits per second. For example, 500,000 bytes over 2000 ms gives 500,000
        // × 8 / 2.0 = 2,000,000.
        val estimate = (bytesTransferred * BITS_TO_BYTES_MULTIPLIER / (elapsedMs / MILLIS_IN_SECOND)).toInt()
        // Averages the new sample with the previous average, so newer samples weigh more. For
        // example, 1,000,000 and 2,000,000 give 1,500,000.
        val calculatedBitrate = averageSegmentDownloadRate?.let { (it + estimate) / 2 } ?: estimate
        averageSegmentDownloadRate = calculatedBitrate
        debugViewAdapter.averageDownloadBitrate = calculatedBitrate.toString()
        debugViewAdapter::currentBitrate.setIfNotNull(bitrateEstimate.toString())
    }

    override fun onDownstreamFormatChanged(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {
        // A missing track format counts as bitrate 0 and pulls the average down.
        val bitrate = mediaLoadData.trackFormat?.bitrate ?: 0
        val calculatedBitrate = averagePlaybackBitrate?.let { (it + bitrate) / 2 } ?: bitrate
        averagePlaybackBitrate = calculatedBitrate
    }

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        this.droppedFrames += droppedFrames
    }

    override fun onTracksChanged(eventTime: AnalyticsListener.EventTime, tracks: Tracks) {
        // Cleared in onStallEnded, so buffering until then is not counted as a stall.
        this.trackChangeInProgress = true
        var videoTrack: Format? = null
        var audioTrack: Format? = null
        var textTrack: Format? = null
        for (group in tracks.groups) {
            when (group.type) {
                // For text and audio, the last selected track in a group wins.
                C.TRACK_TYPE_TEXT -> (0 until group.length).forEach { index ->
                        if (group.isTrackSelected(index)) textTrack = group.getTrackFormat(index)
                    }
                C.TRACK_TYPE_AUDIO -> (0 until group.length).forEach { index ->
                        if (group.isTrackSelected(index)) audioTrack = group.getTrackFormat(index)
                    }
                // For video, the selected track with the highest bitrate wins; on a tie, the later
                // track is kept.
                C.TRACK_TYPE_VIDEO -> (0 until group.length).filter { group.isTrackSelected(it) }
                    .map { group.getTrackFormat(it) }.forEach { format ->
                        // here we are getting the max video bitrate
                        videoTrack = if ((videoTrack?.bitrate ?: 0) > format.bitrate) videoTrack else format
                    }
            }
        }

        runOrDefer(arrayListOf())

        val trackSelections = mapOfNonNull(
            videoTrack?.let { resolveTrackType(it) } to videoTrack,
            audioTrack?.let { resolveTrackType(it) } to audioTrack,
            textTrack?.let { resolveTrackType(it) } to textTrack,
        )

        // Replaces the whole map, dropping any video change made earlier by updateVideoTrack.
        this.trackSelections = trackSelections
    }

    override fun onVideoInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        format: Format,
        decoderReuseEvaluation: DecoderReuseEvaluation?,
    ) {
        debugViewAdapter.resolution = "${format.width} x ${format.height}"
    }

    fun isPlaying(): Boolean = currentPlaybackState == PlaybackState.PLAYING

    fun onStallEnded(positionInMillis: Long, isPaused: Boolean) {
        // Without a recorded stall start, for example after initial buffering, this adds 0.
        val stalledTime = bufferingStartTime?.let { getNow() - it } ?: 0L
        totalStalledTime += stalledTime

        debugViewAdapter::totalBufferingTime.setIfNotNull(totalStalledTime.toString())

        // Only the first stall end, the one that ends initial buffering, starts the ping timer, so
        // there is one ticker per session.
        if (initialState) {
            endInitialBuffering()
            startPingTimer()
        }
        seekInProgress = false
        trackChangeInProgress = false
        initialState = false
        // Setting this releases any actions that runOrDefer is holding.
        playerIsReady.value = true
        // A play event is always sent first. When the player is paused, a user-pause event and a
        // ping follow.
        playAt(positionInMillis)
        bufferingStartTime = null
        if (isPaused) pauseByUser(positionInMillis)
    }

    // buffering caused by a seek is not counted as a stall
    fun onSeekStarted() {
        // Cleared in onStallEnded.
        seekInProgress = true
    }

    //** QoS Enums Helpers */

    enum class TrackType(val type: String) {
        /**
         * The strings are matched against a format's MIME type in resolveTrackType.
         */
        TEXT("text"), VIDEO("video"), AUDIO("audio")
    }

    companion object {
        private const val DEFAULT_PING_TIMER_IN_SEC = 30
        /**
         * Multiplies bytes into bits.
         */
        private const val BITS_TO_BYTES_MULTIPLIER = 8
        private const val EVENTS_CAPACITY = 50
        /**
         * A float, so the division in onBandwidthSample keeps fractional seconds.
         */
        private const val MILLIS_IN_SECOND = 1000F
    }

}
