/*
 * Hosts full-screen playback of a channel, program or on-demand item, from intent to player. An
 * incoming intent is turned into a program-level `assetInfo` and an optional `episode`. It then
 * passes the login and PIN checks and reaches `startPlayback`, which asks the view model for a
 * stream. The view model's media URL flow feeds `onMediaUrl`, which applies restrictions, loads
 * the player controller and binds the control view. A shared set of up-next flags and the
 * `doAfterStreamEnds` action decide whether the end of a stream starts binge watching or a
 * suggestion, or closes the activity. Registrations made in `onCreate` and `onStart` are undone in
 * `onDestroy` and `onStop`.
 */
package app.norvator.tv.norvator.player.ui

import app.actions.AnalyticsTracker
import app.actions.TrackingEvent
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.accessibility.CaptioningManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.models.stream.PlayerTypes
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.model.asset.isFree
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.model.player.Blackout
import app.norvator.tv.norvator.model.player.BlackoutInterval
import app.norvator.tv.norvator.model.player.BlackoutResponse
import app.norvator.tv.norvator.model.player.PlaybackRestrictions
import app.norvator.tv.norvator.model.player.PlayerDataModel
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.ComponentType
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.getNow
import app.norvator.tv.norvator.model.tvapi.mapper.BlackoutsMapper
import app.norvator.tv.norvator.model.tvapi.mapper.EventTimelineCueMapper
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.model.tvapi.response.SeriesInfo
import app.norvator.tv.norvator.model.tvapi.timeInMillis
import app.norvator.tv.norvator.player.core.ChangeEpgForChannelWatcher
import app.norvator.tv.norvator.player.ui.mediatracks.AudioTextTrackSelectionView
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import app.ui.imageoverlay.durationMillis
import app.blackout.BlackoutManager
import app.bookmark.BookmarkAction
import app.login.viewmodel.GenericActionsBottomSheet
import app.cast.CastDevicePopup
import app.cast.CastState
import app.di.providers.PlayerApiModule
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import app.prefs2.UserPreferences
import common.contentType
import app.prefs2.getChannelId
import common.getInfoLabels
import app.prefs2.getChannelIdIfAvailable
import app.prefs2.seriesAssetId
import app.prefs2.getTitleOrSeriesTitle
import common.isLiveEvent
import app.prefs2.isSeries
import app.ui.AppComponentHolder
import core.collectWhenStarted
import app.ui.openCaptionSettings
import dates.toDateString
import app.util3.DebugInfoAdapter
import app.player.countdown.CurrentEpgTracker
import app.player.countdown.PlaybackState as PlayerState
import app.base2.LogOutEvent
import app.util.isPhonePortrait
import app.util.openSignup
import icons.getIconDrawable
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import labels.assetLabels
import app.chromecast.CastController
import nl.wellaria.vlaanderen.R
import norvaren.PinAction
import norvaren.PinContract
import norvaren.PinContractData
import norvaren.PinResult
import app.di.player.FingerprintOverlay
import app.di.player.PlayerViewModel
import app.player2.MirrorPlayerProvider
import app.player2.PlayerController
import app.player.EpgListener
import app.player.OsdErrorPresenter
import app.player.PlayerGestureHandler
import app.di.providers.ActivityBinder
import app.di.providers.PlayerModule
import app.di.providers.ActivityServicesModule
import app.cast.CastDevicePopupFactory
import app.di.providers.DaggerPlayerComponent
import app.settings.ui.TvApiSettingsFragment
import streams.resolveStreamType
import app.assets.suggestions.SuggestionCallback
import app.di3.TranslationService
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class PlayerActivity : PlayerActivity2(), TrackingEvent, SuggestionCallback, EpgListener {

    companion object {
        /**
         * Assigned in onCreate just before the component injects this activity. Reading it before
         * any PlayerActivity has been created throws, and each new instance overwrites it.
         */
        lateinit var playerComponent: ActivityBinder
    }

    @Inject
    lateinit var playerController: PlayerController

    @Inject
    lateinit var playerViewModel: PlayerViewModel

    @Inject
    lateinit var sharedPrefs: UserPreferences

    @Inject
    lateinit var logOutEvent: LogOutEvent

    @Inject
    lateinit var blackoutsManager: BlackoutManager

    @Inject
    lateinit var castDialog: CastDevicePopup

    @Inject
    lateinit var debugAdapter: DebugInfoAdapter

    @Inject
    lateinit var mirrorPlayerProvider: MirrorPlayerProvider

    @Inject
    lateinit var mirrorHandler: CastController

    @Inject
    lateinit var audioManager: AudioManager

    @Inject
    lateinit var translator: TranslationService

    @Inject
    lateinit var changeEpgForChannelWatcher: ChangeEpgForChannelWatcher

    @Inject
    lateinit var restartEpgUpdater: CurrentEpgTracker

    /**
     * Null until setupErrorHandler runs; showOsd silently skips any OSD that arrives before then.
     */
    private var errorHandler: OsdErrorPresenter? = null

    /**
     * Program-level context: the asset the player was opened for plus its playlist parameter. It
     * is replaced by readIntent, startAsset and playChannel.
     */
    private var assetInfo: CurrentAssetInfo? = null
    /**
     * Narrower item played within assetInfo, such as the current program of a channel or another
     * episode of the same series. currentAsset, the returned result and bookmarks prefer it over
     * assetInfo's asset.
     */
    private var episode: ShortAsset? = null
    /**
     * Set when suggestions or binge watching have prepared a follow-up. onFinish consumes it once
     * to run doAfterStreamEnds instead of closing the activity.
     */
    private var shouldHandleByContinueWatching = false
    /**
     * Marks that the end of a stream was already answered with a follow-up, so a repeated end
     * before the next stream arrives does not close the activity. onMediaUrl clears it.
     */
    private var isHandleByContinueWatching = false
    /**
     * Last stream loaded into the player. getResumeState reads its restart window and
     * observeConnectionType reads its restrictions; resetPlayback clears it.
     */
    private var recoveryAssetMediaUrl: AssetMediaUrl? = null
    /**
     * One-shot loader armed by startPlayback. onNearEnd runs it, and it sets itself to null so
     * later near-end calls fall back to data already loaded.
     */
    private var checkBingeWatching: (() -> Unit)? = null
    /**
     * True while the current playback restarts a live program. During a restart isLive treats a
     * channel as not live, which changes blackouts, live controls and zapping.
     */
    private var isRestart: Boolean = false
    private var selectTrackAnalyticsEventJob: Job? = null
    private var selectTrackJob: Job? = null
    /**
     * Created in setupPlayerView on the player container and fed by observeFingerprint.
     */
    private var fingerprintOverlayViewHelper: FingerprintOverlay? = null
    private var shouldShowBingeWatching: Boolean = false
    /**
     * When true, checkPinAndPlay skips the PIN check. setupBingeWatching sets it for an on-demand
     * next item of the same series, and clearNextUp resets it.
     */
    private var shouldNotAskForPinWhileWatchingSeries: Boolean = false
    private var isBingeFromsuggestion: Boolean = false
    /**
     * Guards observeFlows, which onIntent would otherwise call for every new intent, adding
     * duplicate collectors that handle each emission twice.
     */
    private var isObservingFlows: Boolean = false
    private var observedPlaylistParam: String? = null
    /**
     * Hidden in picture-in-picture even when binge watching has been prepared.
     */
    private val isBingeWatchingVisible: Boolean
        get() = shouldShowBingeWatching && !isInPictureInPictureMode
    private var shouldShowSuggestion: Boolean = false
    private val isSuggestionVisible: Boolean
        get() = shouldShowSuggestion && !isInPictureInPictureMode

    /**
     * True in TV mode. There live controls are never bound, and an upward swipe only reapplies the
     * portrait state.
     */
    private val isPlaybackRestricted: Boolean
        get() = sharedPrefs.isTvMode()

    /**
     * Lazy so the injected adapter is read only after onCreate has injected it.
     */
    override val playerAdapter: DebugInfoAdapter by lazy { debugAdapter }

    private val currentAsset: ShortAsset?
        get() = episode ?: assetInfo?.asset
    /**
     * Example: on cellular with a limit of 500000 the target is 500000. On Wi-Fi, or with a limit
     * of 0 or of 1000000 and above, the target is 1000000.
     */
    private val bufferTarget: Int
        get() = sharedPrefs.bitrateLimit.let { userBufferSize ->
            if (!playerViewModel.isOnCellular() || userBufferSize >= 1000000 || userBufferSize == 0) 1000000
            else userBufferSize
        }
    /**
     * Milliseconds since the current item's start time, and null unless currentAsset is a
     * PastAsset. Example: an item that started 600000 ms ago gives 600000.
     */
    private val elapsedSinceStart: Long?
        get() = currentAsset?.let { it as? PastAsset }?.let { getNow() - it.startTime }
    /**
     * Follow-up run when the stream ends or the next-episode button is pressed. setupBingeWatching
     * and showSuggestions replace it, and clearNextUp resets it to a no-op.
     */
    private var doAfterStreamEnds: suspend () -> Unit = { }
    /**
     * Registered on the cast controller only between onStart and onStop.
     */
    private val playerChangeListener: (PlayerTypes) -> Unit = { _ ->
        reinitializePlayerOnTypeChange()
    }

    /**
     * Updated on every configuration change.
     */
    private val orientation = MutableStateFlow(Configuration.ORIENTATION_PORTRAIT)
    /**
     * Orientation passed by the caller in the intent. createPinContractData uses it for the PIN
     * screen on a fresh start.
     */
    private var initialOrientation: Int =
        Configuration.ORIENTATION_PORTRAIT

    /**
     * Registered as a field initializer, as the activity-result API requires before the activity
     * is started. The callback stored in each PinContractData decides what happens after the PIN
     * screen.
     */
    private val pinContract =
        registerForActivityResult(
            PinContract()
        ) { pinResultData ->
            pinResultData.doOnResult(pinResultData.pinResult)
        }

    /**
     * Track-list callback that finishes the player and then opens the system caption settings.
     */
    private val trackSelectionCallback = AudioTextTrackSelectionView.Callback {
        openTrackSettingsAndFinish()
    }

    /**
     * Toggling captions in the system settings while in picture-in-picture broadcasts a close
     * request for the picture-in-picture window.
     */
    private val captioningChangeListener = object : CaptioningManager.CaptioningChangeListener() {
        override fun onEnabledChanged(enabled: Boolean) {
            if (isInPictureInPictureMode) {
                sendBroadcast(
                    Intent("pip_close")
                )
            }
            super.onEnabledChanged(enabled)
        }
    }

    /**
     * Hands the current item to the newly selected player, but only when the player type actually
     * changed. The controller's stop marker is captured before the coroutine starts.
     */
    private fun reinitializePlayerOnTypeChange() {
        if (updatePlayerType()) {
            val marker = playerController.stopMarker
            assetInfo?.let { assetInfo ->
                val mirrorPlayer = mirrorPlayerProvider.resolvePlayer()
                // Only a restart yields a position here; other items start wherever the mirror
                // player places them.
                val (isPaused, initialPosition) = getResumeState()

                lifecycleScope.launch {
                    // resolveMirrorAsset gives null unless both the episode and the channel's
                    // current program carry times; currentAsset is used then.
                    val asset = resolveMirrorAsset(assetInfo) ?: currentAsset ?: return@launch
                    mirrorPlayer?.startCasting(
                        asset,
                        marker,
                        isLive(asset, isRestart),
                        PlayerStartingPoint.MANUAL,
                        assetInfo.playlist.orEmpty(),
                        isPaused,
                        initialPosition
                    )
                }
            }
        }
    }

    // Pause state and wall-clock position to resume a restarted program on another player.
    private fun getResumeState(): Pair<Boolean, Long?> {
        return if (isRestart) {
            val player = playerController.player ?: return Pair(false, null)
            val isPaused = playerControlView.isPlaying()
            playerControlView.isPlaying()
            val currentMediaUrl = recoveryAssetMediaUrl
            // Milliseconds elapsed since the program's server start time.
            val programStartTime = currentMediaUrl?.mediaUrl?.start?.let {
                (getNow() - it.timeInMillis())
            }
            // Restart window from the media URL, converted from seconds, so 3600 becomes 3600000.
            val restartBuffer = recoveryAssetMediaUrl?.mediaUrl?.restartBuffer?.let {
                TimeUnit.SECONDS.toMillis(it.toLong())
            }
            // Seekable span: the elapsed time while it is shorter than the restart window,
            // otherwise the window itself, or the player's duration when the media URL gives no
            // window.
            val currentTimeInDevice =
                if (programStartTime != null && programStartTime < (restartBuffer ?: Long.MAX_VALUE)) {
                    programStartTime
                } else {
                    restartBuffer ?: player.duration
                }
            // Distance behind the live edge. Example: a program that started 1200000 ms ago, a
            // window of 3600000 and a player at 300000 give 900000.
            val contentPosition = currentTimeInDevice - player.contentPosition
            // Converted to wall-clock time, so the example above yields now minus 900000.
            val initialPosition = getNow() - contentPosition
            Pair(isPaused, initialPosition)
        } else {
            Pair(false, null)
        }
    }

    private fun observeTrackSelection() {
        // Cancelled first because this runs both from observeFlows and on every resume. Without
        // the cancel, each track choice would be applied and reported once per collector.
        selectTrackAnalyticsEventJob?.cancel()
        selectTrackAnalyticsEventJob = lifecycleScope.launch {
            trackSelectionView.onSelectedFlow.collect { track ->
                playerController.selectTrack(track)
                analyticsTracker().trackTrackSelected(track)
            }
        }
    }

    private fun observeSuggestions() {
        // Each emitted model replaces the suggestions and the follow-up action.
        lifecycleScope.launch { playerViewModel.suggestions().collect { showSuggestions(it) } }
    }

    /**
     * Shows the info panel for a program and makes it the episode, so closeActivity, onRetry and
     * onInfoOpened then act on it.
     */
    private fun openProgramInfo(
        suggestion: ShortAsset,
        fromSuggestion: Boolean
    ) {
        lifecycleScope.launch {
            val series = playerControlView

            // The bookmark lookup suspends, so the panel is shown only after it returns.
            val isBookmarkable =
                playerViewModel.isBookmarked(suggestion, analyticsSource())

            series.showProgramInfo(suggestion, fromSuggestion, isBookmarkable)
            episode = suggestion
        }
    }

    /**
     * Any result other than a successful verification closes the activity, returning the program
     * in the result.
     */
    private fun handlePinResult(
        epg: ShortAsset,
        result: PinResult,
        doAfterSuccess: () -> Unit
    ) {
        if (result == PinResult.SUCCESSFUL_VERIFICATION) {
            doAfterSuccess.invoke()
        } else {
            closeActivity(epg)
        }
    }

    /**
     * Added to the back stack so Back pops the fragment instead of closing the player.
     */
    private fun showErrorFragment(errorFragment: Fragment) {
        supportFragmentManager.beginTransaction().addToBackStack(null)
            .replace(R.id.fragment_container, errorFragment).commit()
        fragmentContainer.visibility = View.VISIBLE
    }

    /**
     * Chooses the program start passed to the controls. Example: a restart with a server start of
     * 10000 and a program start of 9000 gives 10000. Without a restart, or with an older server
     * start, the result is the program's own start time, or null for items without times.
     */
    private fun getProgramStartTime(
        isRestart: Boolean,
        currentAsset: PastAsset?,
        mediaUrl: MediaUrl
    ): Long? {
        // -1 stands for a missing server start, so it never exceeds the program start in the
        // comparison below.
        val serverTime =
            (mediaUrl.start?.timeInMillis() ?: -1L)
        val assetStartTime =
            currentAsset?.startTime ?: 0L
        return if (isRestart && serverTime > assetStartTime) {
            mediaUrl.start?.timeInMillis()
                ?: currentAsset?.startTime
        } else {
            currentAsset?.startTime
        }
    }

    private fun showSignInRequired() {
        // Skipped after the state is saved, because committing a dialog fragment then throws.
        if (!supportFragmentManager.isStateSaved) {
            GenericActionsBottomSheet(
                GenericActionsBottomSheet.Model.SignInRequiredModel
            ).show(
                supportFragmentManager,
                null
            )
        }
    }

    /**
     * A null intent is ignored. onIntent runs in a coroutine because it suspends.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent != null) {
            lifecycleScope.launch {
                onIntent(intent)
            }
        }
    }

    private fun openMorePage() {
        closeActivity()
        startActivity(TVApiMainActivity.createIntent(this, ComponentType.MORE))
    }

    /**
     * Playback stops before the message appears. If the end time cannot be formatted, the message
     * is shown without it.
     */
    private fun showBlackout(currentBlackout: BlackoutInterval) {
        playerController.stopPlayback()

        val endDate = formatBlackoutEnd(currentBlackout.end)
        val message =
            endDate?.let {
                translator.translate(
                    "sg.ui.error.tv.blackout",
                    it
                )
            } ?: translator.translate(
                "sg.ui.error.tv.blackout"
            )

        showOsd(
            OSDData(
                text = message,
                errorCode = "910",
                errorLevel = ErrorLevel.INFO,
                messageContext = MessageQueryContext.PLAYER
            )
        )
    }

    /**
     * Common end point of every start path after the login and PIN checks. The binge-watching
     * loader is armed for this asset first, and resetPlayback leaves it alone. resetPlayback
     * clears isRestart, so the new value is set only after it.
     */
    private fun startPlayback(
        asset: ShortAsset,
        playlistParam: String?,
        initialPosition: Long?,
        isRestart: Boolean,
        isPaused: Boolean,
        startingPoint: PlayerStartingPoint
    ) {
        setLoading(true)
        applyAgeRating(asset)
        checkBingeWatching = {
            playerViewModel.loadBingeWatching(
                asset.id,
                asset.contentType(),
                playlistParam,
                isPhonePortrait()
            )
            checkBingeWatching = null
        }
        resetPlayback()

        this.isRestart = isRestart
        playerViewModel.onPlaybackRequested()
        playerController.playAsset(asset)
        // The view model answers through its media URL flow, which reaches onMediaUrl.
        playerViewModel.loadStream(
            asset,
            isRestart,
            initialPosition,
            isPaused,
            startingPoint
        )
    }

    /**
     * Only added and removed change the bookmark icon; any other result changes nothing.
     */
    private fun onBookmarkAction(status: BookmarkAction) {
        when (status) {
            BookmarkAction.ADDED,
            BookmarkAction.REMOVED -> {
                playerControlView.setAdded(status == BookmarkAction.ADDED)
            }

            else -> Unit
        }
    }

    /**
     * Starts every collector of the activity. It is called once, from the first onIntent.
     */
    private fun observeFlows(playlistParam: String?) {
        observeMediaUrl()
        observeOsdMessages()
        observeBookmarkActions()
        observePlayerState()
        observePlayingState()
        observePlayerErrors()
        observeBingeWatch(playlistParam)
        observeSuggestions()
        observeCastState()
        observeTrackSelection()
        observeProgramChanges()
        observeFingerprint()
        observeSignUpEvents()
        observeCloseEvents()
        observeConnectionType()
        observeBlackouts()
        observeSignInRequired()
    }

    /**
     * In picture-in-picture, an OSD that closes the activity broadcasts a close request instead.
     * Any other OSD is logged and dropped there.
     */
    private fun showOsd(errorOSD: OSDData) {
        if (errorOSD.closeActivity && isInPictureInPictureMode) {
            sendBroadcast(Intent("pip_close"))
        } else if (isInPictureInPictureMode) {
            Log.e("player", "Showing dialog inside PIP is not allowed")
        } else {
            errorHandler?.showError(errorOSD)
        }
    }

    /**
     * For a channel, the passed program becomes its now only when the channel has none. An episode
     * in that slot gets the passed program's title as its series title, which changes that object
     * in place. For any other asset, the passed program wins over the asset.
     */
    private fun withCurrentProgram(
        channelNowOperator: ShortAsset?,
        asset: ShortAsset
    ): ShortAsset {
        return if (asset is ShortChannel) {
            val now = asset.now ?: channelNowOperator
            (now as? EpisodeAsset)?.apply {
                this.seriesTitle = channelNowOperator?.getTitleOrSeriesTitle()
            }
            asset.copy(now = now)
        } else {
            channelNowOperator ?: asset
        }
    }

    /**
     * STARTED keeps the screen on and hides the system UI only while the player is visible. ENDED
     * hands over to onFinish and lets the screen turn off. Any other state is ignored.
     */
    private fun onPlayerState(state: PlayerState) {
        when (state) {
            PlayerState.IDLE -> {
                playerViewModel.onPlaybackPaused()
            }

            PlayerState.LOADING -> {
                setLoading(true)
            }

            PlayerState.ENDED -> {
                onFinish()
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }

            PlayerState.STARTED -> {
                if (isPlayerVisible()) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    hideSystemUi()
                }
                if (isInitialStart) {
                    onInitialStartDone()
                    setLoading(false)
                }
                updateTracks()
                setLoading(false)
                playerViewModel.onPlaybackStarted()
            }

            else -> {
            }
        }
    }

    /**
     * Blackouts are stored only for live channels; a restart or an on-demand item ignores them.
     */
    private fun storeBlackouts(asset: ShortAsset, blackouts: BlackoutResponse?) {
        if (isLive(asset, isRestart) && blackouts != null) {
            storeBlackout(asset.id, BlackoutsMapper.map(blackouts))
        }
    }

    private fun showSignup() {
        lifecycleScope.launch {
            val provision = playerViewModel.provision()
            openSignup(provision)
        }
    }

    /**
     * The checks run in order and the first match wins: Wi-Fi disallowed, mobile data disallowed,
     * cellular blocked by the user (with a button to settings), and finally a cellular bitrate
     * cap. Each error stops playback through showErrorOsd. The data-saver cap is applied before
     * these checks, and the last branch runs only when data saver is off.
     */
    private fun applyNetworkRestrictions(
        disallowMobileData: Boolean,
        disallowWifi: Boolean
    ) {
        if (sharedPrefs.isDataSaverEnabled()) {
            playerController.setRestriction(bufferTarget)
        }
        if (playerViewModel.isOnWifi() && disallowWifi) {
            showErrorOsd(
                message = "sg.ui.error.tv.wifi_not_allowed",
                messageContext = MessageQueryContext.PLAYER
            )
        } else if (playerViewModel.isOnCellular() && disallowMobileData) {
            showErrorOsd(
                message = "sg.ui.error.tv.mobile_data_not_allowed",
                messageContext = MessageQueryContext.PLAYER,
                errorCode = "102"
            )
        } else if (playerViewModel.isOnCellular() && sharedPrefs.isCellularPlaybackBlocked()) {
            showErrorOsd(
                message = "sg.ui.cellular.data.settings",
                messageContext = MessageQueryContext.PLAYER,
                title = "sg.ui.error.tv.cellular_not_allowed",
                errorCode = "916",
                errorLevel = ErrorLevel.INFO,
                fallbackFragment = TvApiSettingsFragment(),
                fallbackButtonLabel = "sg.ui.nav.btn.settings"
            )
        } else if (playerViewModel.isOnCellular() && !sharedPrefs.isCellularPlaybackBlocked() &&
            sharedPrefs.bitrateLimit != 0 && !sharedPrefs.isDataSaverEnabled()
        ) {
            playerController.setRestriction(sharedPrefs.bitrateLimit)
        }
    }

    private suspend fun isAlreadyBookmarked(asset: ShortAsset): Boolean {
        return playerViewModel.isBookmarked(asset, analyticsSource())
    }

    /**
     * After its flow starts, each handled action closes the player, and so does any unknown value.
     * Only cancel keeps the player open.
     */
    private fun listenForLogActions() {
        supportFragmentManager.setFragmentResultListener(
            "logAction",
            this
        ) { _, bundle ->
            when (bundle.getSerializable("logActionResponse")) {
                GenericActionsBottomSheet.LogAction.REGISTER -> {
                    with(TvApiLoginActivity) { this@PlayerActivity.start(AuthenticationFunction.Register) }
                }

                GenericActionsBottomSheet.LogAction.SIGNUP -> {
                    showSignup()
                }

                GenericActionsBottomSheet.LogAction.SIGN_IN_TVAPI -> {
                    with(TvApiLoginActivity) { this@PlayerActivity.start(AuthenticationFunction.Login) }
                }

                GenericActionsBottomSheet.LogAction.SIGN_IN_SAPI -> {
                    LoginActivity.launchLogin(this@PlayerActivity, 0, true)
                }

                GenericActionsBottomSheet.LogAction.CANCEL -> {
                    return@setFragmentResultListener
                }

                else -> Unit
            }
            closeActivity()
        }
    }

    /**
     * Hides all three up-next views without touching the flags that decide whether they come back.
     */
    private fun hideUpNextViews() {
        suggestionsView.visibility = View.GONE
        bingeWatchingView.visibility = View.GONE
        progressButton.visibility = View.GONE
    }

    private fun bindVideoSizeListener() {
        playerController.setQualityListener { width, height ->
            playerControlView.updateLevelIndicator(width, height)
        }
    }

    /**
     * Free items play without login. Anything else, for a user who is not logged in, shows the
     * sign-in sheet and never runs the block.
     */
    private fun requireLogin(
        isFree: Boolean,
        doIfLoggedIn: () -> Unit
    ) {
        if (!playerViewModel.isLoggedIn() && !isFree) {
            showSignInRequired()
        } else {
            doIfLoggedIn()
        }
    }

    /**
     * A missing restriction means allowed. On a restart the fast-forward intervals are cleared
     * whatever the restrictions say.
     */
    private fun applyRestrictions(
        asset: AssetMediaUrl,
        restrictions: PlaybackRestrictions?
    ) {
        val disallowMobileData = restrictions?.disallowMobileData ?: false
        val disallowWifi = restrictions?.disallowWifi ?: false
        applyNetworkRestrictions(disallowMobileData, disallowWifi)
        asset.asset.apply {
            storeBlackouts(this, restrictions?.blackout)
        }
        playerController.setMuted(restrictions?.disallowFastForward ?: false)
        if (asset.isRestart) {
            playerController.setFastForwardIntervals(null)
        } else {
            playerController.setFastForwardIntervals(restrictions?.disallowFastForwardIntervals)
        }
    }

    /**
     * Maps the presenter's choices back to this activity: retry, report to the controller, close,
     * redirect to a fragment, or open the more page when there is no redirect.
     */
    private fun setupErrorHandler() {
        errorHandler = OsdErrorPresenter(
            this,
            translator,
            object : OsdErrorPresenter.ErrorCallback {
                override fun onBack() {
                    playerController.retry()
                }

                override fun onErrorShown(
                    translatedLabel: String?,
                    errorOSD: OSDData
                ) {
                    playerController.showError(translatedLabel, errorOSD)
                }

                override fun onClose() {
                    closeActivity()
                }

                override fun canPurchase(): Boolean {
                    return playerViewModel.canRetry()
                }

                override fun onRedirect(fragment: Fragment) {
                    showErrorFragment(fragment)
                }

                override fun onNoRedirect() {
                    openMorePage()
                }
            }
        )
    }

    /**
     * Embedded font sizes are ignored, so the integer resource alone decides the size. It is
     * reapplied after each configuration change.
     */
    private fun applySubtitleTextSize() {
        val subtitleView = playerView.subtitleView
        if (subtitleView != null) {
            val textSize =
                subtitleView.resources.getInteger(
                    R.integer.exoplayer_subtitles_text_size
                )

            subtitleView.setApplyEmbeddedFontSizes(false)

            subtitleView.setFixedTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                textSize.toFloat()
            )
        }
    }

    private fun setupPlayerView() {
        attachPlayer()
        this.fingerprintOverlayViewHelper =
            FingerprintOverlay(
                playerContainer
            )
    }

    /**
     * Entry point for each stream the view model resolves. The data model is built in a coroutine
     * because the bookmark and favourite lookups suspend, so the controls may bind after the
     * stream has started loading. Channels are watched for program changes, and any other item
     * stops that watching.
     */
    private fun onMediaUrl(asset: AssetMediaUrl) {
        refreshSystemUi()

        lifecycleScope.launch {
            bindDataModel(
                loadDataModel(
                    asset
                )
            )
        }
        applyRestrictions(
            asset = asset,
            restrictions = asset.mediaUrl.restrictions
        )

        // Kept for the later resume-position and network-restriction checks.
        recoveryAssetMediaUrl = asset
        playerController.loadMediaUrl(
            this,
            asset
        )
        val channel = asset.asset as? ShortChannel
        if (channel != null) {
            changeEpgForChannelWatcher.watch(channel)
        } else {
            changeEpgForChannelWatcher.stopWatching()
        }
        // A new stream resets the end-of-stream handling, so the next end is judged afresh.
        isHandleByContinueWatching = false
    }

    private fun createPinContractData(
        pinAction: PinAction,
        isFreshStart: Boolean,
        doOnResult: (PinResult) -> Unit
    ): PinContractData {
        // A fresh start uses the caller's orientation, while later PIN prompts use sensor
        // landscape.
        val pinOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE.takeUnless { isFreshStart }
            ?: initialOrientation
        return PinContractData(pinAction, pinOrientation, doOnResult = doOnResult)
    }

    /**
     * Binds the next item to the binge card. A poster click starts it manually, and the end of the
     * stream starts it as auto start.
     */
    private fun setupBingeWatching(
        nextAsset: ShortAsset,
        initialPosition: Long?,
        playlistParam: String?
    ) {
        bingeWatchingView.bindAsset(nextAsset, true)
        bingeWatchingView.posterOnClickListener = View.OnClickListener {
            lifecycleScope.launch {
                startAsset(nextAsset, playlistParam, initialPosition, false)
            }
        }
        bingeWatchingView.cancelOnClickListener = View.OnClickListener {
            playerController.clearOsd()
        }
        doAfterStreamEnds = {
            startAsset(nextAsset, playlistParam, initialPosition, true)
        }
        shouldShowBingeWatching = true

        // Only an on-demand item of the same series as the current asset skips the PIN; any other
        // next item keeps the check.
        shouldNotAskForPinWhileWatchingSeries = if (nextAsset is ShortSeriesVod || nextAsset is ShortVod) {
            nextAsset.seriesAssetId == assetInfo?.asset?.seriesAssetId
        } else {
            false
        }
    }

    private fun storeBlackout(assetId: String, blackout: Blackout) {
        blackoutsManager.updateBlackouts(assetId, blackout)
    }

    private fun runAfterStreamEnds() {
        lifecycleScope.launch {
            doAfterStreamEnds()
        }
    }

    /**
     * The binge card shows when binge watching is visible and either the device is not a phone in
     * portrait or the item came from suggestions. Where the card stays hidden, the progress button
     * takes its place. With a countdown, the button is given its label and click action only while
     * it is not yet visible; later calls just keep it visible.
     */
    private fun updateNextUpViews(countdownInSeconds: Int? = null) {
        suggestionsView.visibility = if (isSuggestionVisible) View.VISIBLE else View.GONE
        bingeWatchingView.visibility =
            if ((isBingeWatchingVisible && !isPhonePortrait()) || (isBingeWatchingVisible && isBingeFromsuggestion)) {
                View.VISIBLE
            } else {
                View.GONE
            }
        if (progressButton.visibility != View.VISIBLE && isBingeWatchingVisible &&
            bingeWatchingView.visibility != View.VISIBLE && countdownInSeconds != null
        ) {
            progressButton.apply {
                icon = getIconDrawable(context, "e9b8")
                text = translator.translate("sg.ui.action.next_episode", countdownInSeconds)
                visibility = View.VISIBLE
                setOnClickListener { runAfterStreamEnds() }
            }
        } else {
            progressButton.visibility =
                if (isBingeWatchingVisible && bingeWatchingView.visibility != View.VISIBLE) View.VISIBLE else View.GONE
        }
    }

    /**
     * Live controls need a device that is not a phone in portrait, and no TV mode.
     */
    private fun canShowLiveControls(): Boolean {
        return !isPhonePortrait() && !isPlaybackRestricted
    }

    private fun isWatchingLiveChannel(): Boolean {
        return assetInfo?.asset?.let { isLive(it, isRestart) } ?: false
    }

    /**
     * Suggestions set the follow-up to auto-start the first one. An empty list still replaces the
     * follow-up, which then does nothing, but keeps the view hidden.
     */
    private fun showSuggestions(model: NextAssetsModel) {
        shouldHandleByContinueWatching = true
        suggestionsView.bindAssets(model, this)
        doAfterStreamEnds = {
            model.assets.firstOrNull()?.let { switchToAsset(it, assetInfo?.playlist, true) }
        }
        shouldShowSuggestion = model.assets.isNotEmpty()
    }

    /**
     * An item without a channel id counts as not favourite.
     */
    private suspend fun isAssetFavourite(asset: ShortAsset): Boolean {
        val channelId = asset.getChannelId()
        val isFavourite = if (channelId == null) null else playerViewModel.isFavourite(channelId)
        return isFavourite ?: false
    }

    private fun attachPlayer() {
        playerView.player = playerController.player
        setupSubtitles()
    }

    private fun applyAgeRating(asset: ShortAsset) {
        (asset as? ShortVod)?.apply {
            showAgeRatingForRegion(
                age,
                ratingCategories,
                translator,
                sharedPrefs.ageRatingSettings()
            )
        }
    }

    /**
     * Only a channel counts as live, and not during a restart.
     */
    private fun isLive(asset: ShortAsset, isRestart: Boolean): Boolean {
        return asset is ShortChannel && !isRestart
    }

    /**
     * Stores the provider's type in the controller and reports whether it differs from the
     * previous one.
     */
    private fun updatePlayerType(): Boolean {
        val newType = mirrorPlayerProvider.playerType
        val requiresPlayerChange = newType != playerController.playerType
        playerController.playerType = newType
        return requiresPlayerChange
    }

    /**
     * Clears per-item state before a new start: the restart flag, up-next state and views, the
     * controller, debug values, the remembered stream, blackouts and the view-model state.
     */
    private fun resetPlayback() {
        isRestart =
            false
        clearNextUp()
        hideUpNextViews()
        playerController.reset()
        debugAdapter.resetValues()
        recoveryAssetMediaUrl = null
        blackoutsManager.clear()
        playerViewModel.resetState()
        playerControlView.hidePlaybackIcons()
    }

    /**
     * False when no series info is known or its title is blank; otherwise the series ids are
     * compared.
     */
    private fun EpisodeAsset.isSameSeries(series: SeriesInfo?): Boolean {
        return series?.takeIf { seriesInfo -> seriesInfo.seriesTitle.isNotBlank() }
            ?.let { seriesInfo ->
                seriesId == seriesInfo.seriesID
            }
            ?: false
    }

    /**
     * ADJUST_SAME leaves the volume unchanged and only shows the system volume panel.
     */
    private fun showVolumeUi() {
        audioManager.adjustSuggestedStreamVolume(
            AudioManager.ADJUST_SAME,
            AudioManager.USE_DEFAULT_STREAM_TYPE,
            AudioManager.FLAG_SHOW_UI
        )
        analyticsTracker().trackVolumeChange()
    }

    private fun resetSuggestionState() {
        shouldShowSuggestion = false
        shouldShowBingeWatching = false
        isBingeFromsuggestion = false
    }

    /**
     * Records autoStart for analytics, then builds a player intent for the asset and runs it
     * through readIntent as if it had just been launched.
     */
    private fun switchToAsset(
        asset: ShortAsset,
        playlistParam: String?,
        autoStart: Boolean
    ) {
        analyticsTracker().setAutoStart(
            autoStart
        )
        lifecycleScope.launch {
            val intent = playerViewModel.createPlayerIntent(
                asset,
                playlistParam,
                PlayerStartingPoint.PROGRAM_END
            )

            readIntent(intent)
        }
    }

    /**
     * Resets the follow-up action, the visibility flags and the series PIN exemption together, so
     * a later item does not inherit them.
     */
    private fun clearNextUp() {
        doAfterStreamEnds = { }
        resetSuggestionState()
        shouldNotAskForPinWhileWatchingSeries = false
    }

    private suspend fun onIntent(intent: Intent) {
        // Context.playAsset passes the bare asset as "emptyAsset"; it is resolved into the extras
        // that readIntent reads, and the caller's own extras are kept.
        val emptyAsset = intent.extras?.getSerializable("emptyAsset") as? ShortAsset
        val playerIntent = emptyAsset?.let { asset ->
            playerViewModel.createPlayerIntent(
                asset,
                intent.getStringExtra("playlistParam"),
                intent.getSerializableExtra("starting_point") as? PlayerStartingPoint ?: PlayerStartingPoint.MANUAL
            ).putExtras(intent)
        } ?: intent
        val playlistParam = readIntent(playerIntent, true)
        // The flows are observed once; binge watching reads the newest intent's playlist.
        observedPlaylistParam = playlistParam
        if (!isObservingFlows) {
            isObservingFlows = true
            observeFlows(playlistParam)
        }
        bindVideoSizeListener()
    }

    /**
     * Stops playback and attaches the controller's asset params to the OSD before showing it.
     */
    private fun showErrorOsd(
        message: String,
        messageContext: MessageQueryContext,
        title: String? = null,
        errorCode: String? = null,
        errorLevel: ErrorLevel? = null,
        fallbackFragment: Fragment? = null,
        fallbackButtonLabel: String? = null
    ) {
        playerController.stopPlayback()
        val assetParams = playerController.assetParams

        val osdData = OSDData(
            text = message,
            title = title,
            errorCode = errorCode,
            errorLevel = errorLevel,
            messageContext = messageContext,
            assetParams = assetParams,
            fragmentToRedirect = fallbackFragment,
            fragmentButtonLabel = fallbackButtonLabel
        )
        showOsd(osdData)
    }

    private fun setupSubtitles() {
        playerView.subtitleView?.apply {
            // Embedded styles are ignored so the caption style below always applies. Captions sit
            // a tenth of the view's height above the bottom.
            setApplyEmbeddedStyles(false)
            setBottomPaddingFraction(0.1f)
            val captionStyleCompat =
                CaptionStyleCompat(
                    ContextCompat.getColor(
                        this@PlayerActivity,
                        R.color.titleColor
                    ),
                    ContextCompat.getColor(
                        this@PlayerActivity,
                        R.color.solidButtonRipple
                    ),
                    Color.TRANSPARENT,
                    CaptionStyleCompat.EDGE_TYPE_NONE,
                    Color.TRANSPARENT,
                    null
                )
            setStyle(captionStyleCompat)
            applySubtitleTextSize()
        }
    }

    /**
     * Starts a follow-up item. An episode of the same series keeps assetInfo and replaces only
     * episode. Anything else, including an item without a series id, becomes the new assetInfo
     * with the given playlist.
     */
    private fun startAsset(
        asset: ShortAsset,
        playlistParam: String?,
        initialPosition: Long?,
        autoStart: Boolean
    ) {
        analyticsTracker().setAutoStart(
            autoStart
        )

        if (asset.seriesAssetId
                ?.let { seriesId ->
                    assetInfo?.asset?.seriesAssetId == seriesId && asset is EpisodeAsset
                } == true
        ) {
            episode =
                asset
        } else {
            episode = null
            assetInfo = CurrentAssetInfo(
                asset,
                true,
                playlistParam
            )
        }
        requireLogin(asset.assetLabels().isFree()) {
            checkPinAndPlay(asset, PlayerStartingPoint.PROGRAM_END, playlistParam, initialPosition)
        }
    }

    /**
     * The PIN is skipped during a same-series binge; otherwise the view model decides. A failed or
     * cancelled PIN closes the activity through handlePinResult.
     */
    private fun checkPinAndPlay(
        asset: ShortAsset,
        startingPoint: PlayerStartingPoint,
        playlistParam: String? = null,
        initialPosition: Long? = null,
        isRestart: Boolean = false,
        isPaused: Boolean = false,
        isFreshStart: Boolean = false
    ) {
        lifecycleScope.launch {
            val showPin = if (shouldNotAskForPinWhileWatchingSeries) {
                false
            } else {
                playerViewModel.isPinRequired(asset)
            }
            if (showPin) {
                pinContract.launch(
                    createPinContractData(PinAction.VERIFY, isFreshStart) { pinResult ->
                        handlePinResult(asset, pinResult) {
                            startPlayback(asset, playlistParam, initialPosition, isRestart, isPaused, startingPoint)
                        }
                    }
                )
            } else {
                startPlayback(asset, playlistParam, initialPosition, isRestart, isPaused, startingPoint)
            }
        }
    }

    /**
     * Gathers everything the control view needs for one stream. For the position, an explicit
     * initial position wins, then the server marker, then 0.
     */
    private suspend fun loadDataModel(assetMediaUrl: AssetMediaUrl): PlayerDataModel {
        val currentAsset = assetInfo?.asset ?: assetMediaUrl.asset
        val nextAsset = episode ?: currentAsset
        val pastAsset = nextAsset as? PastAsset
        val currentTimeInServer =
            getProgramStartTime(assetMediaUrl.isRestart, pastAsset, assetMediaUrl.mediaUrl)
        val seriesAsset = episode
        val startTimeInServer = currentTimeInServer ?: 0L
        val endTimeInServer = pastAsset?.endTime ?: 0L
        val initialPosition = assetMediaUrl.initialPosition
            ?: assetMediaUrl.mediaUrl.marker?.position
            ?: 0L
        // Passed as a function, so the controls read the duration when they need it, by which time
        // the player may know it.
        val duration = {
            getDuration(assetMediaUrl)
        }
        // The bookmark state belongs to the episode when one is set. The favourite state belongs
        // to the program-level asset.
        val isBookmarked = isAlreadyBookmarked(episode ?: currentAsset)
        val isFavourite =
            isAssetFavourite(
                currentAsset
            )
        val isRestart = assetMediaUrl.isRestart
        val isChannel = isLive(
            assetMediaUrl.asset, assetMediaUrl.isRestart
        )
        val isPlay = !assetMediaUrl.isPaused
        val disallowFastForwardIntervals =
            assetMediaUrl.mediaUrl.restrictions?.disallowFastForwardIntervals
        val restartBuffer = assetMediaUrl.mediaUrl.restartBuffer?.let { TimeUnit.SECONDS.toMillis(it.toLong()) }
        val cueList = assetMediaUrl.mediaUrl.eventTimeline?.let { EventTimelineCueMapper.map(it) }
        val playerDataModel: PlayerDataModel = PlayerDataModel(
            currentAsset,
            seriesAsset,
            startTimeInServer,
            endTimeInServer,
            initialPosition,
            duration,
            isBookmarked,
            isFavourite,
            isRestart,
            isChannel,
            isPlay,
            disallowFastForwardIntervals,
            restartBuffer,
            cueList
        )

        return playerDataModel
    }

    /**
     * Switches to a channel. The given program, or the channel's now, becomes the episode, and the
     * playlist is kept. A restart starts at position 0, while a normal start leaves the position
     * to the stream.
     */
    internal fun playChannel(
        channel: ShortChannel,
        currentProgram: ShortAsset? = null,
        isRestart: Boolean = false
    ) {
        episode = currentProgram ?: channel.now
        assetInfo = CurrentAssetInfo(
            channel,
            true,
            assetInfo?.playlist
        )
        checkPinAndPlay(
            currentProgram ?: channel,
            PlayerStartingPoint.MANUAL,
            initialPosition = if (isRestart) 0L else null,
            isRestart = isRestart
        )
    }

    private fun stopEpgTracking() {
        restartEpgUpdater.clearEpg()
    }

    private fun openTrackSettingsAndFinish() {
        finish()
        openCaptionSettings()
    }

    /**
     * Analytics come from the app-wide component rather than from the player component.
     */
    private fun analyticsTracker(): AnalyticsTracker {
        return AppComponentHolder.getApiComponent()
    }

    private fun analyticsSource(): String = getPageId()

    override fun onConfigurationUpdate() {
        castDialog.updateResources(resources)
    }

    override fun setupPlayerLayout() {
        setupPlayerView()
    }

    /**
     * Replaces assetInfo and episode with the intent's extras, even setting them to null when they
     * are missing. A restart with an episode goes through onStartWatchOver. Otherwise the asset,
     * with the episode merged in as its current program, goes through the PIN check. Returns the
     * new assetInfo's playlist.
     */
    private fun readIntent(
        intent: Intent,
        isFreshStart: Boolean = false
    ): String? {
        assetInfo =
            intent.extras?.getSerializable("shortAsset") as? CurrentAssetInfo
        episode =
            intent.extras?.getSerializable("episode") as? ShortAsset
        val startPoint = intent.extras?.getSerializable("starting_point") as? PlayerStartingPoint
        val isRestart =
            intent.extras?.getBoolean("is_restart") ?: false
        // A negative value leaves the earlier orientation in place.
        intent.extras?.getInt("orientation")?.let { orientation ->
            if (orientation >= 0) {
                initialOrientation =
                    orientation
            }
        }
        val restartEpisode = episode
        if (isRestart && restartEpisode != null) {
            onStartWatchOver(restartEpisode)
        } else {
            assetInfo?.let { assetInfo ->
                checkPinAndPlay(
                    withCurrentProgram(
                        episode,
                        assetInfo.asset
                    ),
                    startPoint ?: PlayerStartingPoint.MANUAL,
                    assetInfo.playlist,
                    isFreshStart = isFreshStart
                )
            }
        }
        return assetInfo?.playlist
    }

    /**
     * Prepares the binge card only for the next episode of the same series or for a suggested
     * item. The continue-watching flag is set even when no card is prepared, so onFinish then runs
     * whatever doAfterStreamEnds holds.
     */
    private fun startBingeWatching(
        bingeWatchInfo: BingeWatchInfo,
        seriesInfo: SeriesInfo?,
        playlistParam: String?
    ) {
        isBingeFromsuggestion = bingeWatchInfo.isFromSuggestion
        shouldHandleByContinueWatching = true
        lifecycleScope.launch {
            val nextAsset = bingeWatchInfo.nextAsset
            val isSameSeries = (nextAsset as? EpisodeAsset)?.isSameSeries(seriesInfo) ?: false
            if (isSameSeries || bingeWatchInfo.isFromSuggestion) {
                setupBingeWatching(nextAsset, null, playlistParam)
            }
        }
    }

    /**
     * Fallback order: the player's duration once it is positive, then the server marker, then the
     * episode's duration, then the asset's.
     */
    private fun getDuration(assetMediaUrl: AssetMediaUrl): Long {
        return playerController.duration.takeIf { it > 0L }
            ?: assetMediaUrl.mediaUrl.marker?.duration ?: (
                episode?.durationMillis
                    ?: assetMediaUrl.asset.durationMillis
                )
    }

    private fun bindLiveControls() {
        playerControlView.bindLiveTvView(
            this,
            this,
            this,
            this
        )
    }

    /**
     * The date pattern comes from a translation; any exception while building or applying it
     * yields null.
     */
    private fun formatBlackoutEnd(endTime: Long): String? {
        return try {
            val currentLocale = playerViewModel.locale().value
            val simpleDateFormat = SimpleDateFormat(
                translator.translate("sg.ui.blackout.date_format"),
                currentLocale
            )
            Date(endTime).toDateString(
                currentLocale,
                simpleDateFormat
            )
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Error messages stop playback before the OSD is shown.
     */
    private fun observeOsdMessages() {
        lifecycleScope.launch {
            playerViewModel.osdMessages()
                .collect {
                    if (it.isError) playerController.stopPlayback()
                    showOsd(it)
                }
        }
    }

    private fun observeBingeWatch(playlistParam: String?) {
        lifecycleScope.launch {
            playerViewModel.bingeWatch()
                .collect { (bingeWatchInfo, seriesInfo) ->
                    startBingeWatching(bingeWatchInfo, seriesInfo, observedPlaylistParam)
                }
        }
    }

    private fun observeBlackouts() {
        // launchWhenResumed suspends collection while the activity is not resumed, which applies
        // equally to the other collectors started this way.
        lifecycleScope.launchWhenResumed {
            blackoutsManager.blackouts.filterNotNull()
                .collect { showBlackout(it) }
        }
    }

    /**
     * Picks the item to hand to another player. During a restart it returns the channel when the
     * restarted program ended at or before the channel's current program began; for example, an
     * end of 5000 and a start of 5000 give the channel. Otherwise it returns the episode. It
     * returns null when either side lacks times.
     */
    private fun resolveMirrorAsset(assetInfo: CurrentAssetInfo): ShortAsset? {
        val previousAssetEnd: PastAsset = this.episode as? PastAsset ?: return null
        val nextAssetStart =
            assetInfo.asset.let { (it as? ShortChannel)?.now } as? PastAsset ?: return null
        return if (isRestart && previousAssetEnd.endTime <= nextAssetStart.startTime) {
            assetInfo.asset
        } else {
            episode ?: assetInfo.asset
        }
    }

    private fun listenForCaptionChanges() {
        (getSystemService(CAPTIONING_SERVICE) as? CaptioningManager)?.addCaptioningChangeListener(
            captioningChangeListener
        )
    }

    /**
     * A connected cast session closes this activity after the cast icon is updated.
     */
    private fun observeCastState() {
        collectWhenStarted(
            playerViewModel.castState()
        ) { castState ->
            playerControlView.setCastState(castState)
            if (castState == CastState.STATE_CONNECTED) {
                closeActivity()
            }
        }
    }

    /**
     * Tries the episode's channel first, then the program-level asset's.
     */
    private fun getLiveChannelId(): String? {
        episode?.getChannelIdIfAvailable()?.let { id ->
            return id
        }
        return assetInfo?.asset?.getChannelIdIfAvailable()
    }

    private fun observeFingerprint() {
        lifecycleScope.launchWhenResumed {
            playerViewModel.fingerprintOverlays()
                .collect { fingerprintOverlayViewHelper?.bind(it) }
        }
    }

    private fun observeSignUpEvents() {
        lifecycleScope.launchWhenResumed {
            playerViewModel.signUpEvents()
                .collect { showSignup() }
        }
    }

    private fun observeLogOut() {
        lifecycleScope.launchWhenResumed {
            // Only the first logout event is taken; it closes the activity and ends the collector.
            logOutEvent.take(1)
                .collect { closeActivity() }
        }
    }

    private fun observeMediaUrl() {
        lifecycleScope.launch {
            playerViewModel.mediaUrls()
                .collect { onMediaUrl(it) }
        }
    }

    private fun observeBookmarkActions() {
        lifecycleScope.launch {
            playerViewModel.bookmarkActions()
                .collect { onBookmarkAction(it) }
        }
    }

    private fun observePlayerState() {
        lifecycleScope.launch {
            playerController.playbackState
                .collect { onPlayerState(it) }
        }
    }

    private fun observePlayerErrors() {
        lifecycleScope.launch {
            playerController.osdData
                .collect { showOsd(it) }
        }
    }

    /**
     * The screen stays on only while the controller reports playing.
     */
    private fun observePlayingState() {
        lifecycleScope.launchWhenResumed {
            playerController.isPlaying
                .collect { playing ->
                    if (playing) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    } else {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                    }
                }
        }
    }

    /**
     * Program boundaries reported by the controller become the new episode.
     */
    private fun observeProgramChanges() {
        lifecycleScope.launch {
            playerController.programChanges()
                .collect { episode = it }
        }
    }

    private fun observeSignInRequired() {
        lifecycleScope.launchWhenResumed {
            playerViewModel.signInRequiredEvents()
                .collect { showSignInRequired() }
        }
    }

    private fun observeCloseEvents() {
        lifecycleScope.launchWhenResumed {
            playerViewModel.closeEvents()
                .collect { closeActivity() }
        }
    }

    /**
     * Each connection change reapplies the last stream's network rules, which can stop playback or
     * change the bitrate cap.
     */
    private fun observeConnectionType() {
        lifecycleScope.launchWhenResumed {
            playerViewModel.connectionTypeChanges()
                .collect {
                    val restrictions = recoveryAssetMediaUrl?.mediaUrl?.restrictions
                    applyNetworkRestrictions(
                        restrictions?.disallowMobileData ?: false,
                        restrictions?.disallowWifi ?: false
                    )
                }
        }
    }

    /**
     * Live controls are added for a channel or a restart unless canShowLiveControls forbids them.
     */
    override fun bindDataModel(playerDataModel: PlayerDataModel) {
        playerControlView.bind(
            playerDataModel,
            playerController,
            this,
            this
        )
        if ((playerDataModel.isLive ||
                playerDataModel.isRestart) &&
            canShowLiveControls()
        ) {
            bindLiveControls()
        }
    }

    /**
     * The first near-end call runs the armed loader. Later calls reuse binge info already loaded,
     * or else show suggestions only when next assets exist.
     */
    override fun onNearEnd() {
        checkBingeWatching?.let { checkBingeWatching ->
            checkBingeWatching()
        } ?: run {
            playerViewModel.bingeWatchInfo()?.also { bingeWatch ->
                isBingeFromsuggestion = bingeWatch.isFromSuggestion
                shouldShowBingeWatching = true
            } ?: run {
                shouldShowSuggestion = !playerViewModel.nextAssets()?.assets.isNullOrEmpty()
            }
        }
    }

    override fun onInfoClicked() {
        closeActivity()
    }

    /**
     * Called on each countdown tick; visibility is recomputed before the counters and the button
     * label are updated.
     */
    override fun onCountdown(countdownInSeconds: Int) {
        updateNextUpViews(countdownInSeconds)
        suggestionsView.setCounter(
            countdownInSeconds
        )
        bingeWatchingView.setRemainingSeconds(
            countdownInSeconds
        )
        progressButton.text = translator.translate("sg.ui.action.next_episode", countdownInSeconds)
    }

    /**
     * After a resume, restores the track list, the track collector and the current cast icon.
     */
    override fun setupPlayerOnResume() {
        updateTracks()
        observeTrackSelection()
        playerViewModel.castState()
            .value?.also { castState ->
                playerControlView.setCastState(castState)
            }
    }

    /**
     * No EPG overlay opens while a live channel is playing.
     */
    override fun showEpgOverlay(withAnimation: Boolean) {
        if (!isWatchingLiveChannel()) {
            analyticsTracker().trackOverlayOpened()
            super.showEpgOverlay(withAnimation)
        }
    }

    override fun resetPlayerState() {
        attachPlayer()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        hideSystemUi()
    }

    /**
     * Plays the current item again as a restart. From pause it resumes, paused, at the elapsed
     * time since the program's start; otherwise it starts from 0. Channel EPG watching stops, and
     * the restart tracker is seeded with the item.
     */
    override fun onPauseStateChanged(isFromPause: Boolean) {
        changeEpgForChannelWatcher.stopWatching()
        val seekTimeInMillis = if (isFromPause) elapsedSinceStart else 0L
        val restartAsset = currentAsset
        restartAsset?.also { asset ->
            restartEpgUpdater.setInitialEpg(asset)
            analyticsTracker().trackRestart(
                analyticsSource()
            )
            checkPinAndPlay(
                asset,
                PlayerStartingPoint.MANUAL,
                assetInfo?.playlist,
                seekTimeInMillis,
                true,
                isFromPause
            )
        }
    }

    /**
     * When a PIN is needed and pausePlayback is set, playback ends before the PIN screen opens.
     * The info panel opens only after a successful check.
     */
    override fun onEpgChanged(epg: ShortAsset, pausePlayback: Boolean) {
        lifecycleScope.launch {
            if (playerViewModel.isPinRequired(epg)) {
                if (pausePlayback) {
                    playerController.finish()
                }
                pinContract.launch(
                    createPinContractData(PinAction.VERIFY, false) { pinResult ->
                        handlePinResult(epg, pinResult) {
                            openProgramInfo(epg, pausePlayback)
                        }
                    }
                )
            } else {
                openProgramInfo(epg, pausePlayback)
            }
        }
    }

    override fun onSeekTo(position: Int) {
        playerController.seekToPosition(position.toLong())
    }

    /**
     * Loads the next content; the callback clears the up-next state.
     */
    override fun onThirtySecondsPassed() {
        playerViewModel.loadNextContent(
            isPhonePortrait()
        ) {
            clearNextUp()
        }
    }

    override fun onSuggestionClicked(asset: ShortAsset, playlistParam: String?) {
        switchToAsset(asset, playlistParam, false)
    }

    /**
     * An upward swipe in TV mode only reapplies the portrait state. Any other swipe zaps to the
     * adjacent channel in that direction, but only while a live channel or a restart plays;
     * otherwise nothing is started.
     */
    override fun onSwipe(direction: PlayerGestureHandler.SwipeDirection) {
        if (direction == PlayerGestureHandler.SwipeDirection.UP && isPlaybackRestricted) {
            playerControlView.applyPortraitState(isPhonePortrait())
        } else {
            restartEpgUpdater.clearEpg()
            lifecycleScope.launch {
                assetInfo?.asset?.takeIf {
                    isWatchingLiveChannel() || isRestart
                }?.getChannelId()?.let { channelId ->
                    playerController.getAdjacentChannel(channelId, direction)
                }?.also { shortChannel ->
                    playChannel(shortChannel)
                    analyticsTracker().trackZap(source = analyticsSource())
                }
            }
        }
    }

    override fun getEventName(): String {
        return "player"
    }

    /**
     * The result carries the program-level info with the shown item: the given program, else the
     * episode, else assetInfo as it is. In picture-in-picture it is also saved through the view
     * model.
     */
    override fun closeActivity(epg: ShortAsset?, fromPIP: Boolean) {
        playerController.stopPlayback()
        debugAdapter.detach()

        val returnIntent = Intent()
        val currentEpisode = episode
        val extras: CurrentAssetInfo? = if (epg != null) {
            assetInfo?.copy(asset = epg)
        } else if (currentEpisode != null) {
            assetInfo?.copy(asset = currentEpisode) ?: assetInfo
        } else {
            assetInfo
        }
        returnIntent.putExtra("assetInfo", extras)

        if (isInPictureInPictureMode) {
            playerViewModel.savePipAsset(extras)
        }

        setResult(RESULT_OK, returnIntent)
        finishActivity()
    }

    /**
     * The track-selection control's visibility follows whether the controller reports live.
     */
    fun updateTracks() {
        trackSelectionView.setTracks(
            playerController.tracks,
            trackSelectionCallback
        )
        trackSelectionView.setActiveTracks(
            playerController.languages
        )
        playerControlView.setTrackSelectionVisible(
            playerController.isLive
        )
    }

    override fun onClose() {
        val session = playerController
        session.prepare()
        session.hideSubtitles()
    }

    /**
     * Goes back to live. It looks up the channel of the episode or asset and plays it with the
     * channel's current program as episode. Nothing happens when no channel id or channel is
     * found.
     */
    override fun onBack() {
        restartEpgUpdater.clearEpg()
        getLiveChannelId()?.also { channelId ->
            lifecycleScope.launch {
                changeEpgForChannelWatcher.findChannel(channelId)?.also { shortChannel ->
                    episode = shortChannel.now
                    analyticsTracker().trackGoToLive(
                        analyticsSource()
                    )
                    checkPinAndPlay(
                        shortChannel,
                        PlayerStartingPoint.MANUAL,
                        assetInfo?.playlist
                    )
                }
            }
        }
    }

    override fun onShowMore() {
        suggestionsView.visibility = View.GONE
        shouldShowSuggestion = false
    }

    /**
     * No info overlay opens while a live channel is playing.
     */
    override fun showInfoOverlay(withAnimation: Boolean) {
        if (!isWatchingLiveChannel()) {
            analyticsTracker().trackOverlayOpened()
            super.showInfoOverlay(withAnimation)
        }
    }

    /**
     * Logged-in users toggle the favourite state of the asset's channel; anyone else gets a
     * sign-in sheet.
     */
    override fun onPlayClicked() {
        lifecycleScope.launch {
            if (playerViewModel.isLoggedIn()) {
                assetInfo?.asset?.getChannelId()?.let { channelId ->
                    val isFavourite = playerViewModel.toggleFavourite(
                        getEventName(),
                        channelId,
                        assetInfo?.asset?.title
                    )
                    playerControlView.setFavorite(
                        isFavourite
                    )
                }
            } else {
                GenericActionsBottomSheet(
                    GenericActionsBottomSheet.Model.SignInModel,
                    true
                ).show(
                    supportFragmentManager,
                    null
                )
            }
        }
    }

    override fun seekBy(seek: Long) {
        playerController.seekBy(seek)
    }

    override fun onShow() {
        castDialog.showAt(playerView)
    }

    override fun isPlaying(): Boolean {
        return playerController.isCurrentlyPlaying
    }

    /**
     * When the program-level asset is a series, its title is reported as the series title, falling
     * back to the episode's series title.
     */
    override fun onInfoOpened() {
        val asset = episode ?: assetInfo?.asset
        asset?.also { assetFound ->
            val isChannelViewedInsteadOfProgram = assetInfo?.asset?.isSeries() == true
            val seriesTitle =
                when {
                    isChannelViewedInsteadOfProgram -> {
                        assetInfo?.asset?.title ?: (assetFound as? EpisodeAsset)?.seriesTitle
                    }

                    else -> (assetFound as? EpisodeAsset)?.seriesTitle
                }
            analyticsTracker().trackInfo(
                assetFound.title, assetFound.getInfoLabels(), seriesTitle
            )
        }
    }

    override fun onControlsShown() {
        hideUpNextViews()
    }

    override fun onCancelled() {
        resetSuggestionState()
        updateNextUpViews()
    }

    /**
     * Runs the selected channel through readIntent with the current playlist.
     */
    override fun onChannelSelected(asset: ShortAsset) {
        restartEpgUpdater.clearEpg()

        lifecycleScope.launch {
            val intent = playerViewModel.createPlayerIntent(
                asset,
                assetInfo?.playlist,
                PlayerStartingPoint.MANUAL
            )
            readIntent(intent)
        }
    }

    override fun onBackPressed() {
        closeActivity()
    }

    /**
     * The orientation flow and the subtitle size follow each configuration change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        orientation.value = newConfig.orientation
        applySubtitleTextSize()
    }

    /**
     * The component must inject the fields before anything below uses them. Views are bound and
     * the player attached before the intent is handled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        playerComponent =
            DaggerPlayerComponent.builder()
                .exApplicationComponent(
                    ExApplication.component
                )
                .playerModule(
                    ActivityServicesModule(
                        this
                    )
                )
                .castDialogModule(
                    CastDevicePopupFactory(
                        this
                    )
                )
                .exoPlayerControllerModule(
                    PlayerModule(
                        this
                    )
                )
                .playerApiModule(
                    PlayerApiModule()
                )
                .build()
        playerComponent.bindActivity(this)
        bindViews()
        setupPlayerView()
        handleIntent(intent)
        setupErrorHandler()
        listenForLogActions()
        ProcessLifecycleOwner.get().lifecycle.addObserver(changeEpgForChannelWatcher)
        playerViewModel.onCreated()
        observeLogOut()
        listenForCaptionChanges()
    }

    /**
     * Undoes the registrations made in onCreate and releases the cast controller.
     */
    override fun onDestroy() {
        super.onDestroy()
        blackoutsManager.clear()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(changeEpgForChannelWatcher)
        playerViewModel.onDestroyed()
        playerController.stopPlayback()
        mirrorHandler.release()
        (getSystemService(CAPTIONING_SERVICE) as? CaptioningManager)?.removeCaptioningChangeListener(
            captioningChangeListener
        )
    }

    /**
     * End of stream. With a follow-up prepared, the first call runs it and marks the end as
     * handled. A second call before a new stream then neither closes nor reruns. Without a
     * follow-up, the activity closes. The prepare flag is cleared in every case.
     */
    override fun onFinish() {
        if (shouldHandleByContinueWatching) {
            runAfterStreamEnds()
            isHandleByContinueWatching = true
        } else if (!isHandleByContinueWatching) {
            closeActivity()
        }
        shouldHandleByContinueWatching = false
    }

    /**
     * Volume keys still reach the default handling after the panel is shown.
     */
    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
            keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
        ) {
            showVolumeUi()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        handleIntent(newIntent)
    }

    /**
     * In picture-in-picture the player keeps running; otherwise the controller finishes.
     */
    override fun onPause() {
        mirrorHandler.onIdle()
        if (!isInPictureInPictureMode) {
            playerController.finish()
        }
        playerViewModel.onPlaybackPaused()
        super.onPause()
    }

    /**
     * Subtitles are hidden when nothing is casting and the control view reports not playing.
     */
    override fun onResume() {
        super.onResume()
        refreshSystemUi()
        if (!isPlayerVisible()) {
            hideSystemUi()
        }
        mirrorHandler.connect()
        if (!playerController.isCasting && !playerControlView.isPlaying()) {
            playerController.hideSubtitles()
        }
    }

    /**
     * The listener and the stream-type provider are set only while started; onStop removes the
     * listener.
     */
    override fun onStart() {
        super.onStart()
        mirrorHandler.addPlayerChangeListener(
            playerChangeListener
        )
        // The stream type comes from the program-level asset, and is null when there is none.
        mirrorHandler.setStreamTypeProvider {
            val asset = assetInfo?.asset
            if (asset != null) {
                resolveStreamType(asset, asset.isLiveEvent())
            } else {
                null
            }
        }
    }

    override fun onStop() {
        super.onStop()
        mirrorHandler.removePlayerChangeListener(
            playerChangeListener
        )
        mirrorHandler.disconnect()
    }

    /**
     * While a follow-up is pending, the restart EPG tracker is cleared rather than advanced.
     */
    override fun onProgress(progress: Long) {
        super.onProgress(progress)
        changeEpgForChannelWatcher.onProgress()
        if (shouldHandleByContinueWatching) {
            stopEpgTracking()
        } else {
            restartEpgUpdater.updatePosition(
                playerController.duration,
                progress
            )
        }
    }

    /**
     * Restarts the given program on the current channel. Nothing plays unless the program-level
     * asset is a channel.
     */
    override fun onStartWatchOver(asset: ShortAsset) {
        restartEpgUpdater.clearEpg()

        lifecycleScope.launch {
            (assetInfo?.asset as? ShortChannel)?.let { channel ->
                playChannel(channel, asset, true)
            }
        }
    }

    /**
     * For a logged-in user, toggles the bookmark of the episode or the asset and updates the icon;
     * anyone else gets a sign-in sheet.
     */
    override fun onRetry() {
        lifecycleScope.launch {
            if (!playerViewModel.isLoggedIn()) {
                GenericActionsBottomSheet(
                    GenericActionsBottomSheet.Model.SignInModel,
                    true
                ).show(
                    supportFragmentManager,
                    null
                )
            } else {
                assetInfo?.asset?.let { asset ->
                    val bookmarkResult =
                        playerViewModel.toggleBookmark(
                            episode ?: asset,
                            analyticsSource()
                        )
                    onBookmarkAction(
                        bookmarkResult.bookmarkAction
                    )
                }
            }
        }
    }

    override fun isEmbedded(): Boolean {
        return false
    }

    override fun onReset() {
        hideUpNextViews()
    }
}
