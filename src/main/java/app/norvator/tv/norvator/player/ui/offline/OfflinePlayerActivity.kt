/*
 * Plays a downloaded item offline with ExoPlayer inside the shared player activity. onCreate
 * injects dependencies, attaches the player to its listeners and view, starts three observers,
 * then passes the intent's "downloadId" to the view model. When the view model's download flow
 * emits a state, handleDownload shows the rating and either reports expiry or renews the license,
 * builds a DRM-aware media source and starts playback. From then on, player state callbacks drive
 * the loading indicator, screen-on flag, timers and track lists, and the view model's isPlaying
 * flow drives the controls and tracking. player, debugAdapter and translator are lateinit, so the
 * inject call must come before anything reads them.
 */
package app.norvator.tv.norvator.player.ui.offline

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.PlayerDataModel
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.DownloadAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.player.ui.PlayerActivity2
import app.norvator.tv.norvator.player.ui.mediatracks.AudioTextTrackSelectionView
import app.ui.ActivityViewModelStoreProvider
import app.ui.AppComponentHolder
import app.ui.DataAccessImpl
import app.ui.ViewModelFactoryProvider
import app.ui.openCaptionSettings
import app.player.countdown.CountdownTimer
import app.util3.DebugInfoAdapter
import app.player.PlayerGestureHandler
import app.prefs2.mapToAssetInfoList
import download.player.DownloadPlayerViewModel
import app.player4.PlayerListener
import app.actions.AnalyticsTracker
import app.actions.TrackingEvent
import app.di3.TranslationService
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.norvator.download_to_go.exoplayer.model.AssetData2
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadItemUtils
import tv.norvator.download_to_go.exoplayer.model.DownloadState2
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.drm.DrmSession
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.source.MediaSource

class OfflinePlayerActivity : PlayerActivity2(), PlayerListener, Player.Listener, TrackingEvent,
    DrmSessionEventListener {

    /**
     * Shared by every playback, seek and lifecycle method here; it is released both in
     * closeActivity and in onDestroy.
     */
    lateinit var player: ExoPlayer
    private val viewModel: DownloadPlayerViewModel by ViewModelLazy(
        DownloadPlayerViewModel::class,
        ActivityViewModelStoreProvider(this),
        ViewModelFactoryProvider,
    )
    /**
     * Progress and duration are passed as function references, so the timer reads live player
     * values on each tick rather than a snapshot.
     */
    private val timer = CountdownTimer(lifecycleScope, ::getProgress, ::getPlayerDuration)
    /**
     * Reads debugAdapter lazily on the first access to playerAdapter, so the lateinit field must
     * be set by then.
     */
    private val debugViewAdapter: DebugInfoAdapter by lazy { debugAdapter }

    lateinit var debugAdapter: DebugInfoAdapter

    lateinit var translator: TranslationService

    /**
     * Uses the private no-argument closeActivity, which finishes and opens caption settings
     * without saving the position or releasing the player.
     */
    private val trackSelectionCallback = AudioTextTrackSelectionView.Callback { closeActivity() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before setupPlayer, which reads the lateinit player.
        ExApplication.AppComponentAccessor.getAppComponent().inject(this)

        bindViews()
        setupPlayer()
        initObservers()
        // Loading stays visible until onPlaybackStateChanged receives STATE_READY and clears it.
        setLoading(true)
        handleIntentExtras(intent)
    }

    /**
     * Returns 0 while the duration is still TIME_UNSET, such as before preparation completes, so
     * the countdown never pairs a real position with an unknown length.
     */
    private fun getProgress(): Long = if (player.duration == C.TIME_UNSET) 0 else player.currentPosition

    override fun onConfigurationUpdate() {
        // no-op
    }

    private fun initObservers() {
        observeTrackSelection()
        observePlayingState()
        observeDownloads()
    }

    /**
     * Registers the activity and the view model as listeners, so both receive player events, and
     * then attaches the player to the view.
     */
    private fun setupPlayer() {
        player.addListener(this)
        player.addListener(viewModel)
        playerView.player = player
    }

    /**
     * The controls and age rating are bound before the expiry check, so they show even when an
     * expired item only gets the dialog and never plays.
     */
    private fun handleDownload(downloadState: DownloadState2) {
        val download = downloadState.download

        bindDataModel(buildPlayerDataModel(downloadState))
        setupAsset(download.assetData)

        if (DownloadItemUtils.isExpired(download)) {
            showExpiredDialog()
        } else {
            viewModel.renewLicense(download)

            val source = viewModel.createMediaSource(downloadState.request, download.subtitles)
            // DRM callbacks are posted to the main looper because onDrmSessionManagerError opens a
            // dialog, which requires the UI thread.
            source.addDrmEventListener(Handler(Looper.getMainLooper()), this)

            startPlayback(source, download, download.stopMarker)
        }
    }

    private fun observeDownloads() {
        val downloads = viewModel.download
        // launchWhenResumed suspends collection while the activity is not resumed, so emissions
        // are handled only in the foreground.
        lifecycleScope.launchWhenResumed {
            downloads.collect { downloadState ->
                // Null values are skipped
                downloadState ?: return@collect

                // Each non-null emission first starts this activity through startActivityInPip and
                // broadcasts "pip_close" before playback is set up.
                startActivityInPip(OfflinePlayerActivity::class.java)
                sendBroadcast(Intent("pip_close"))

                handleDownload(downloadState)
            }
        }
    }

    private fun observePlayingState() {
        val playingState = viewModel.isPlaying
        lifecycleScope.launchWhenResumed {
            playingState.collect { isPlaying ->
                playerControlView.setPlaying(isPlaying)

                if (isPlaying) {
                    viewModel.resumeTracking()
                } else {
                    viewModel.stopTracking()
                }
            }
        }
    }

    private var selectTrackJob: Job? = null
    /**
     * Cancelling the earlier job matters because setupPlayerOnResume calls this again; without it,
     * each resume would add another collector and forward every selection more than once.
     */
    private fun observeTrackSelection() {
        selectTrackJob?.cancel()
        selectTrackJob = lifecycleScope.launch {
            trackSelectionView.onSelectedFlow.collect { viewModel.selectTrack(it) }
        }
    }

    private fun handleIntentExtras(intent: Intent?) {
        // Only the string extra "downloadId" is read. A missing intent, missing extras or missing
        // key selects nothing, so the loading state set beforehand stays on.
        intent?.extras?.let { extras ->
            extras.getString("downloadId")?.let { downloadId ->
                viewModel.selectDownloadById(downloadId)
            }
        }
    }


    private fun setupAsset(assetData: AssetData2) {
        showAgeRatingForRegion(
            age = assetData.ageRating ?: 0,
            ratingCategories = assetData.regions,
            translator = translator,
            pgIconType = viewModel.sharedPrefs.getParentalIconType(),
        )
    }

    /**
     * Maps the item's own asset: download.id becomes assetUid and assetData.assetId becomes
     * licenseId.
     */
    private fun toDownloadAsset(download: DownloadItem): DownloadAsset {
        val currentAsset = download.assetData
        return DownloadAsset(
            assetUid = download.id,
            licenseId = currentAsset.assetId,
            asset = currentAsset.ageRating,
            dubbedLanguages = currentAsset.dubbedLanguages.mapToAssetInfoList(),
            subtitleLanguages = currentAsset.subtitleLanguages.mapToAssetInfoList(),
            regions = currentAsset.regions,
        )
    }

    /**
     * Yields an asset only when parentId is non-null. In that case parentId becomes licenseId and
     * the item's assetId becomes epgId; otherwise the result is null.
     */
    private fun toOptionalDownloadAsset(download: DownloadItem): DownloadAsset? {
        return download.assetData.parentId?.let { licenseId ->
            DownloadAsset(
                assetUid = download.id,
                licenseId = licenseId,
                asset = download.assetData.ageRating,
                epgId = download.assetData.assetId,
                expiredAt = download.assetData.expiredAt,
                airDate = download.assetData.airDate,
            )
        }
    }

    /**
     * The duration is passed as a lambda, so it is evaluated later and can use the player's real
     * duration once known, falling back to the stored durationMs. A null stop marker becomes 0.
     */
    private fun buildPlayerDataModel(downloadState: DownloadState2): PlayerDataModel {
        return PlayerDataModel(
            toDownloadAsset(downloadState.download),
            toOptionalDownloadAsset(downloadState.download),
            0,
            0,
            downloadState.download.stopMarker ?: 0,
            { getDurationOr(downloadState.download.assetData.durationMs) },
            false,
            false,
            false,
            false,
            false,
            null,
            null,
            null,
        )
    }

    /**
     * Returns 0 instead of TIME_UNSET so the countdown timer never receives the sentinel value.
     */
    private fun getPlayerDuration(): Long = if (player.duration == C.TIME_UNSET) 0 else player.duration

    private fun startPlayback(mediaSource: MediaSource, download: DownloadItem, marker: Long?) {
        hideSystemUi()

        // Only a positive stop marker is used as start position
        val stopMarker = marker?.let {
            if (marker > 0) marker else null
        }

        with(player) {
            setMediaSource(mediaSource)
            // The seek happens before prepare, so loading begins at the marker rather than at the
            // start.
            stopMarker?.let { seekTo(it) }
            prepare()
            playWhenReady = true
        }

        reportPlay(download)
        viewModel.updateStopMarkers(
            progress = stopMarker ?: 0,
            duration = getDurationOr(download.assetData.durationMs),
        )
    }

    override fun onClose() {
        // no-op
    }

    override fun onFinish() {
        //no-op
    }

    override fun onBack() {
        // no-op
    }

    /**
     * Pressing OK finishes the activity through finishActivity.
     */
    private fun showErrorDialog(message: String?, title: String?) {
        DataAccessImpl.showMessageDialog(
            activity = this,
            message = message,
            title = title,
            onOk = { finishActivity() },
        )
    }

    /**
     * Any DRM session manager failure ends in the generic DRM dialog, whose OK button closes the
     * player.
     */
    override fun onDrmSessionManagerError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, error: Exception) {
        super.onDrmSessionManagerError(windowIndex, mediaPeriodId, error)
        showErrorDialog(
            title = translator.translate("sg.ui.error.player"),
            message = translator.translate("sg.ui.error.player.drm.unknown"),
        )
    }

    override fun onRetry() {
        // no-op
    }

    override fun setupPlayerLayout() {
        // no-op
    }

    override val playerAdapter: DebugInfoAdapter
        get() = debugViewAdapter

    override fun onPauseStateChanged(isFromPause: Boolean) {
        // no-op
    }

    /**
     * The target is relative and is clamped by seekTo2. Example: at position 5000 with seek
     * -10000, the target is -5000, which becomes 0.
     */
    override fun seekBy(seek: Long) {
        seekTo2(player.currentPosition.plus(seek))
    }

    override fun onThirtySecondsPassed() {
        // no-op
    }

    /**
     * The control's progress value is used directly as an absolute position in milliseconds.
     */
    override fun onProgressChanged(newProgress: Int) {
        seekTo2(newProgress.toLong())
    }

    override fun onSwipe(direction: PlayerGestureHandler.SwipeDirection) {
        // no-op
    }

    override fun onInfoClicked() {
        closeActivity(null, false)
    }

    override fun onNearEnd() {
        // no-op
    }

    override fun onCancelled() {
        // no-op
    }

    override fun onShow() {
        // no-op
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean) {
        player.playWhenReady = playWhenReady
    }

    /**
     * Reports the player's real state, not the view model's isPlaying flow.
     */
    override fun isPlaying(): Boolean = player.isPlaying

    /**
     * Returns false when the extras or the "no_connection" flag are absent.
     */
    fun hasNoConnection(): Boolean = intent.extras?.getBoolean("no_connection") == true

    /**
     * Clamps the target to 0 and, only when the duration is known, to the duration. Example: with
     * a duration of 60000, a request for 75000 seeks to 60000. While the duration is unset, only
     * the lower bound applies.
     */
    private fun seekTo2(seekTimeInMillis: Long) {
        var timeInMillis = seekTimeInMillis
        if (timeInMillis < 0) {
            timeInMillis = 0
        }

        if (player.duration != C.TIME_UNSET && timeInMillis > player.duration) {
            timeInMillis = player.duration
        }

        player.seekTo(timeInMillis)
    }

    /**
     * Does nothing when no download is selected. Otherwise it sends the same fields as reportPlay,
     * with the subtitle languages joined by SEPARATOR as contentGenre, or null when there is no
     * list.
     */
    private fun reportPause() {
        val download = viewModel.getCurrentDownload() ?: return
        analytics.trackPlayerEvent(
            eventName = "pause",
            pageId = "details",
            startingPoint = PlayerStartingPoint.MANUAL,
            type = download.assetData.assetType.orEmpty(),
            assetTitle = DownloadItemUtils.getAssetName(download),
            contentOwner = DownloadItemUtils.getChannelId(download),
            seriesTitle = DownloadItemUtils.getProgramId(download),
            contentGenre = download.assetData.subtitleLanguages?.joinToString(SEPARATOR),
        )
    }

    private fun reportPlay(download: DownloadItem) {
        analytics.trackPlayerEvent(
            eventName = "play",
            pageId = "details",
            startingPoint = PlayerStartingPoint.MANUAL,
            type = download.assetData.assetType.orEmpty(),
            assetTitle = DownloadItemUtils.getAssetName(download),
            contentOwner = DownloadItemUtils.getChannelId(download),
            seriesTitle = DownloadItemUtils.getProgramId(download),
            contentGenre = download.assetData.subtitleLanguages?.joinToString(SEPARATOR),
        )
    }

    override fun bindDataModel(playerDataModel: PlayerDataModel) {
        playerControlView.bind(
            playerDataModel = playerDataModel,
            controlsActionsListener = this,
            controlItemsCallback = this,
            gestureCallback = this,
        )
    }

    private fun showExpiredDialog() {
        showErrorDialog(
            message = translator.translate("sg.ui.download.osd.expired.offline.desc"),
            title = translator.translate("sg.ui.download.osd.expired.renew"),
        )
    }

    override fun onCountdown(countdownInSeconds: Int) {
        // no-op
    }

    override fun onChannelSelected(asset: ShortAsset) {
        // no-op
    }

    /**
     * Acts as a play/pause toggle: a playing player is paused, tracking stops and a pause is
     * reported; otherwise tracking resumes and playback restarts.
     */
    override fun onPlaybackEnded() {
        if (player.isPlaying) {
            player.pause()
            viewModel.stopTracking()
            reportPause()
        } else {
            viewModel.resumeTracking()
            player.play()
        }
    }

    override fun onPlayClicked() {
        // no-op
    }

    /**
     * Keeps the screen on and marks the initial start as done without waiting for STATE_READY.
     */
    override fun resetPlayerState() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        onInitialStartDone()
    }

    override fun setupPlayerOnResume() {
        refreshTrackSelection()
        observeTrackSelection()
    }

    fun refreshTrackSelection() {
        trackSelectionView.setTracks(viewModel.tracks, trackSelectionCallback)
        trackSelectionView.setActiveTracks(viewModel.languages)
        playerControlView.setTrackSelectionVisible(viewModel.hasTrackSelection())
    }

    override fun getEventName(): String = "player"

    /**
     * STATE_READY fires again after each buffering phase, so the steps outside the isInitialStart
     * check repeat, including restarting the countdown and refreshing the track lists. STATE_ENDED
     * closes the player and saves the position, and other states go only to super.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {

                // If starting playback for the first time
                if (isInitialStart) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    startRatingCheck()
                }

                setLoading(false)
                // The stats timer receives a lookup from renderer index to renderer type on the
                // player.
                viewModel.startStatsTimer { player.getRendererType(it) }

                timer.startCountdown(listener = this)
                onInitialStartDone()
                refreshTrackSelection()
            }
            Player.STATE_BUFFERING -> {
                setLoading(true)
            }
            Player.STATE_ENDED -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                closeActivity(null, false)
            }
        }

        super.onPlaybackStateChanged(playbackState)
    }

    /**
     * The exception is logged against the current download's id and name only when a download is
     * selected.
     */
    override fun onPlayerError(error: PlaybackException) {
        super.onPlayerError(error)

        viewModel.getCurrentDownload()?.let { download ->
            analytics.trackException(
                error,
                download.id,
                DownloadItemUtils.getAssetName(download),
            )
        }

        // DRM failures return early because onDrmSessionManagerError already shows its own dialog;
        // without this return two dialogs would appear.
        if (error.cause is DrmSession.DrmSessionException) {
            // The exception is handled via DrmSessionEventListener
            return
        }

        showErrorDialog(
            message = translator.translate("sg.ui.error.player.stream_problem"),
            title = translator.translate("sg.ui.error.player"),
        )

    }

    override fun onBackPressed() {
        closeActivity(null, false)
    }

    /**
     * Reattaches the player and shows loading; the new download's emission on the flow then drives
     * playback through handleDownload.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        setupPlayer()
        setLoading(true)
        handleIntentExtras(intent)
    }

    override fun onStartWatchOver(asset: ShortAsset) {
        // no-op
    }

    override fun onResume() {
        super.onResume()
        hideSystemUi()
    }

    override fun onPause() {
        // In picture-in-picture mode playback continues; otherwise the player pauses and tracking
        // stops.
        if (!isInPictureInPictureMode) {
            player.pause()
            viewModel.stopTracking()
        }

        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }

    override fun onSeekTo(position: Int) {
        // no-op
    }

    override fun onReset() {
        // no-op
    }

    /**
     * The content position is read and passed to the view model before release, since the player
     * is no longer used after that. The epg and fromPIP arguments are ignored.
     */
    override fun closeActivity(epg: ShortAsset?, fromPIP: Boolean) {
        viewModel.onPlaybackPosition(player.contentPosition)
        player.release()
        timer.reset()
        debugAdapter.detach()
        finishActivity()
    }

    /**
     * TIME_UNSET is negative, so the check covers both unknown and zero durations. Example: with
     * the duration unset, the stored durationMs is returned.
     */
    private fun getDurationOr(defaultDuration: Long): Long {
        val value = player.duration

        return value.takeIf { it > 0 } ?: defaultDuration
    }

    private fun closeActivity() {
        finish()
        openCaptionSettings()
    }

    /**
     * Resolved from the component holder on every access, not cached.
     */
    private val analytics: AnalyticsTracker get() = AppComponentHolder.getApiComponent()

    companion object {
        private const val PAGE_ID = "player"
        // Joins subtitle language lists in the analytics reports.
        private const val SEPARATOR = ", "
    }
}
