/*
 * Coordinates cast playback by resolving the active cast player from the player provider, turning
 * asset data that player emits into cast assets, running a parental check, and only then loading
 * the asset on the player. Live TV and restart streams are paired with a channel list fetched from
 * the EPG controller and kept current by ShortEpgWatcher, while other stream types are dispatched
 * on their own. Repository flows for metadata, play status and active tracks are collected in the
 * shared scope, and metadata naming a different asset triggers either a stream reload or a full
 * resume. currentCastAsset, isAssetCurrentlyProcessed and zapJob are mutated from listeners and
 * coroutines alike. Every result goes to one PlaybackListener, so events raised before setCallback
 * are dropped.
 */
package app.cast.ui

import android.util.Log
import androidx.lifecycle.LiveData
import app.actions.AnalyticsTracker
import util.delayedZero
import app.bookmark.BookmarkManager
import app.bookmark.BookmarkResponse
import app.cast.CastDeviceEntry
import app.cast.CastState
import app.cast.CastViewRepository
import app.cast.injection.CastPlayerBase
import app.cast.injection.ChromecastView
import app.config.FeatureConfig
import app.controllers.MemberSelectionUseCase
import app.di3.ParentalControl
import app.epg.ShortEpgWatcher
import app.player.tracks.ShortMediaTrack
import app.player2.MirrorPlayerProvider
import app.playback.ShortAssetData
import app.prefs2.isRestartable
import app.norvator.tv.norvator.ds.models.listeners.RequestActions
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.msq.MsqEPGController
import app.translations.StringFlowDelegate
import app.ui.AppComponentHolder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import player.PlaybackListener
import player.TrickplayRestrictions
import s0.SettingsRepository

/**
 * Centralized controller for managing Chromecast operations and playback state.
 * Handles device lifecycle, metadata synchronization, and casting logic.
 */
class CastViewController(
    private val epgController: MsqEPGController,
    private val markersController: MemberSelectionUseCase,
    private val shortEpgWatcher: ShortEpgWatcher,
    private val scope: CoroutineScope,
    private val castDevicesRepository: CastViewRepository,
    private val parentalControlDataAccess: ParentalControl,
    private val bookmarkManager: BookmarkManager,
    private val settingsManager: SettingsRepository,
    private val flavorConstants: FeatureConfig,
    private val playerProvider: MirrorPlayerProvider,
    val newTranslationsEvent: StringFlowDelegate
) {
    
    companion object {
        private const val TAG = "CastViewController"
        /**
         * Wait passed to delayedZero before a swiped-to page is played; onPageSelected cancels the
         * previous zapJob first, so rapid swipes abandon earlier pending plays.
         */
        private const val ZAP_PLAY_DELAY_SECONDS = 1L
        /**
         * 30,000 ms window: a stop marker whose remaining time (duration minus position) is at
         * most this is stored as finished, e.g. duration 3,600,000 and position 3,580,000 leave
         * 20,000, so the marker is finished.
         */
        private val STOP_MARKER_TIME_RESTRICTION_MS = TimeUnit.SECONDS.toMillis(30)
    }

    // State
    private var currentCastController: CastPlayerBase? = null
    /**
     * Asset this controller treats as current; metadata updates are compared against its id and
     * stream type to decide whether playback changed.
     */
    private var currentCastAsset: CastAsset? = null
    
    /**
     * Collection of the current player's playerAssetData; cancelled and restarted on every player
     * change.
     */
    private var assetDataJob: Job? = null
    /**
     * Pending delayed play started by onPageSelected; cancelled by a new swipe, startZapping,
     * cancelZap or a failed cast state.
     */
    private var zapJob: Job? = null
    private var callback: PlaybackListener? = null
    /**
     * Page id for analytics and bookmark toggling; getBookmark takes its own pageId parameter
     * instead.
     */
    private val pageId = "castcontroller"
    /**
     * Channel list paired with the current live or restart asset; while it is empty,
     * withCastAssets fetches channels again.
     */
    private var currentComplexAssets: ArrayList<CastAsset> = arrayListOf()
    /**
     * Most recent channel list from fetchLiveTvChannels or the EPG watcher; this is what
     * withCastAssets hands to its consumer.
     */
    private var liveTvComplexAssets: ArrayList<CastAsset> = arrayListOf()

    private val selectedCastDevice: LiveData<CastDeviceEntry<*>> = castDevicesRepository.selectedCastDevice
    private val castState: LiveData<CastState> = castDevicesRepository.castState
    /**
     * Asset id plus a flag; while the flag is true, observeAssetProcessing ignores metadata
     * changes. It is reset to an empty id and false when that asset loads, its parental check is
     * cancelled, or casting fails; null means it was never set, and changes are handled.
     */
    private var isAssetCurrentlyProcessed: Pair<String, Boolean>? = null

    init {
        // The list is always stored, but it is forwarded only when a current asset exists and is
        // live TV or restart; otherwise it only waits in liveTvComplexAssets.
        shortEpgWatcher.onWatchedPairsUpdated = updated@{ castAssetList ->
            liveTvComplexAssets = castAssetList
            val currentAsset = currentCastAsset ?: return@updated
            if (currentAsset.streamType == StreamType.LIVE_TV || currentAsset.streamType == StreamType.RESTART) {
                currentComplexAssets = castAssetList
                notifyComplexAssets(currentAsset, castAssetList)
            }
        }

        // Each player switch restarts asset data collection, which also re-resolves
        // currentCastController.
        playerProvider.mirrorHandler.addPlayerChangeListener {
            startAssetDataJob()
        }

        // Prefetches channels into liveTvComplexAssets at construction; the empty consumer leaves
        // currentComplexAssets empty, so the next withCastAssets call fetches again unless the
        // watcher callback has filled it.
        withCastAssets { }

        // observeForever has no lifecycle owner and is never removed here. On failure it clears
        // the player, pauses EPG watching, cancels any pending zap and clears the processing flag
        // so metadata updates are handled again.
        castState.observeForever {cState ->
            Log.d(TAG, cState.toString())
            if(cState == CastState.STATE_FAILED){
                currentCastController?.clearPlayer()
                resetEpgAndCallback()
                cancelZap()
                isAssetCurrentlyProcessed = "" to false
            }
        }

        // Observers start last, after the listeners and state above are in place.
        startObservers()
    }

    /**
     * Does nothing when no player is resolved yet.
     */
    fun setTrackListener(setTracks: (ArrayList<ShortMediaTrack>) -> Unit) {
        currentCastController?.fetchTracks(setTracks)
    }

    fun setCallback(callback: PlaybackListener) {
        this.callback = callback
    }

    /**
     * Playback is reported finished only when currently playing; the disconnect report runs inside
     * togglePause's completion, so its timing depends on the player.
     */
    fun stopCasting() {
        if (isPlaying()) {
            callback?.onPlaybackFinished()
        }
        currentCastController?.togglePause(false) {
            callback?.onCastDisconnected()
        }
    }

    /**
     * Uses the pageId argument, not this controller's pageId field.
     */
    suspend fun getBookmark(shortAsset: ShortAsset, pageId: String) = bookmarkManager.getBookmarkStatus(shortAsset, pageId)

    /**
     * Returns early when the Chromecast session is unavailable. Once the player has resumed, it
     * prefers the player's own castAsset and otherwise reloads by sessionId; with neither, nothing
     * happens.
     */
    fun onResume() {
        if (hasIncorrectRemoteClient()) return
        currentCastController?.runAfterResume {
            Log.d(TAG, "onResume, currentCastController: $currentCastController")
            val castAsset = currentCastController?.castAsset
            castAsset?.let {
                updateCastAssetAndController(it)
            } ?: run {
                val assetId = currentCastController?.sessionId
                assetId?.let {
                    Log.d(TAG, "onResume, assetId: $it ")
                    loadAndPlayAsset(it)
                }
            }
        }
    }

    fun refreshCastDevices() {
        castDevicesRepository.refreshCurrentSession()
    }

    /**
     * Has a side effect: if no player is set, a Chromecast player is resolved and kept. Returns
     * true only for a ChromecastView whose session is unavailable, hiding the controls first.
     */
    fun hasIncorrectRemoteClient(): Boolean {
        if(currentCastController == null) currentCastController = playerProvider.resolveChromecastPlayer()
        if (currentCastController is ChromecastView) {
            val castPlayer = currentCastController as ChromecastView
            if (castPlayer.isSessionUnavailable()) {
                Log.d(TAG, "onResume, iremoteMediaClientIncorrect")
                callback?.onShowControls(false)
                return true
            }
        }
        return false
    }

    /**
     * False when there is no player or its playing value is null.
     */
    fun isPlaying(): Boolean = currentCastController?.isPlaying?.value ?: false

    /**
     * Track data is cleared in a coroutine, so it is not done when this returns.
     */
    fun resetPlayback() {
        scope.launch {
            currentCastController?.resetTrackData()
        }
    }

    fun getCastState(): LiveData<CastState> = castState

    fun getCurrentCastControllerValue(): CastPlayerBase? = currentCastController

    /**
     * The player's session id, which onResume also uses as an asset id to reload.
     */
    fun getCurrentAssetId(): String? {
        return currentCastController?.sessionId
    }

    /**
     * Null without a player; the returned flow belongs to the player current at call time, not to
     * players resolved later.
     */
    fun getCastEventsFlow(): Flow<TrickplayRestrictions?>? {
        return currentCastController?.ffRestrictions
    }

    fun getTracksFlow(): Flow<ArrayList<ShortMediaTrack>?>? {
        return currentCastController?.mediaTrackData
    }

    fun getSelectedCastDevice(): LiveData<CastDeviceEntry<*>> = selectedCastDevice

    /**
     * Rebuilds the asset as LIVE_TV, keeping asset, channel and playlistParam, and makes it
     * current before the parental check runs.
     */
    fun playLiveTv(castAsset: CastAsset) {
        getAnalytics().trackPageEntered(pageId)
        CastAsset(castAsset.asset, castAsset.channel, StreamType.LIVE_TV, castAsset.playlistParam).let { castAsset ->
            setCurrentCastAsset(castAsset)
            callback?.updateUIWithoutViewPager(castAsset)
            playAsset(castAsset, startingPoint = PlayerStartingPoint.MANUAL)
        }

    }

    suspend fun updateBookmark(shortAsset: ShortAsset): BookmarkResponse = bookmarkManager.toggleBookmark(shortAsset, pageId)

    /**
     * Only cancels the pending zap and clears track data; starting the new play is left to
     * onPageSelected.
     */
    fun startZapping() {
        zapJob?.cancel()
        scope.launch {
            currentCastController?.resetTrackData()
        }
    }

    fun cancelZap(){
        zapJob?.cancel()

    }

    /**
     * Ignored when nothing is current yet or the same asset is reselected. The new id is marked as
     * processing so metadata from the previous stream cannot trigger handleAssetChange during the
     * wait, and the UI is updated at once without changing the asset.
     */
    fun onPageSelected(newCastAsset: CastAsset){
        if (currentCastAsset != null && currentCastAsset != newCastAsset) {
            Log.d(TAG, "onPageSelected")
            isAssetCurrentlyProcessed = newCastAsset.asset.id to true
            zapJob?.cancel()
            callback?.updateUIWithoutViewPager(newCastAsset, updateAsset = false)
            zapJob = scope.launch {
                // Playback and the swipe analytics event run on each emission of delayedZero after
                // the wait.
                delayedZero(ZAP_PLAY_DELAY_SECONDS, TimeUnit.SECONDS).collect {
                    // On load, the asset becomes current and the processing flag is cleared only
                    // if it still names this asset, since a later swipe may have replaced it.
                    playAsset(newCastAsset, startingPoint = PlayerStartingPoint.MANUAL, onCastLoaded = {
                        setCurrentCastAsset(newCastAsset)
                        isAssetCurrentlyProcessed?.let { isProcessed ->
                            if (isProcessed.first == newCastAsset.asset.id) {
                                isAssetCurrentlyProcessed = "" to false
                            }
                        }
                    })
                    getAnalytics().trackSwipeZap(pageId = pageId)
                }
            }

        }
    }

    /**
     * Forwards the remaining EPG time to the watcher's restart scheduling.
     */
    fun setEpgRemainingMillis(millisLeft: Long) {
        shortEpgWatcher.scheduleRestartUpdate(millisLeft)
    }

    /**
     * Like playLiveTv but rebuilds the current asset as RESTART and can start paused; does nothing
     * when no asset is current.
     */
    fun restartPlayback(shouldPause: Boolean) {
        getAnalytics().trackPageRefreshed(pageId)
        currentCastAsset?.let { cAsset ->
            CastAsset(cAsset.asset, cAsset.channel, StreamType.RESTART, cAsset.playlistParam).let { castAsset ->
                setCurrentCastAsset(castAsset)
                callback?.updateUIWithoutViewPager(castAsset)
                playAsset(castAsset, startingPoint = PlayerStartingPoint.MANUAL, pauseOnStart = shouldPause)
            }
        }
    }
    /**
     * Status requests only apply to the Chromecast player; other players are ignored.
     */
    fun refreshRemoteClient() {
        if(currentCastController is ChromecastView){
            (currentCastController as ChromecastView).requestStatus()
        }
    }

    fun setSelectedIds(ids: LongArray) {
        currentCastController?.setSubtitleIds(ids)
    }

    /**
     * For live and restart streams, dispatch happens later inside withCastAssets' coroutine, so
     * the setCurrentCastAsset below runs first and stores the unresolved asset while the resolved
     * one is dispatched.
     */
    private fun applyAsset(castAsset: CastAsset) {
        if(castAsset.streamType == StreamType.LIVE_TV || castAsset.streamType == StreamType.RESTART){
            withCastAssets { newComplexList ->
                val resolvedAsset = resolveChannelAsset(castAsset, newComplexList)
                currentComplexAssets = newComplexList
                dispatchAssetSelected(resolvedAsset, newComplexList)
            }
        }
        else dispatchAssetSelected(castAsset)

        setCurrentCastAsset(castAsset)
    }

    /**
     * Adds a stop marker to the current asset
     * @param assetId The marker's related asset ID
     * @param position The current playback position in milliseconds
     */
    private fun addStopMarker(assetId: String, position: Long, assetDuration: Long) {
        // Duration falls back to the scheduled length for a past asset. The finished check needs a
        // positive duration, so an unknown duration never marks the asset finished.
        val duration = adjustDuration(currentCastAsset?.asset, assetDuration)
        val isFinished = duration > 0 && duration - position <= STOP_MARKER_TIME_RESTRICTION_MS
        val positionUpdated = if (isFinished) -1L else position

        // Finished markers are sent with position -1, and a position of exactly 0 stores nothing.
        if (positionUpdated != 0L) {
            scope.launch {
                val stopMarker = ShortStopMarker(positionUpdated, duration, isFinished)
                markersController.updateMarker(assetId, stopMarker)?.let { response ->
                    Log.d(TAG, "StopMarker added correctly.")
                }
            }

        }
    }

    /**
     * The player is told the stream ended only after the asset has been applied and dispatched.
     */
    private fun updateCastAssetAndController(castAsset: CastAsset ) {
        applyAsset(castAsset)
        currentCastController?.onStreamEnded()
    }


    /**
     * Markers are written only for stream types other than live TV, restart and trailer; a null
     * marker writes nothing.
     */
    private fun handleStopMarker(castAsset: CastAsset, tvApiStopMarker: ShortStopMarker?) {
        val marker = if (isStreamTypeSupported(castAsset)) tvApiStopMarker else null
        marker?.let { addStopMarker(castAsset.asset.id, it.position, it.duration) }
    }

    
    private fun isStreamTypeSupported(castAsset: CastAsset): Boolean =
        castAsset.streamType != StreamType.LIVE_TV && castAsset.streamType != StreamType.RESTART && castAsset.streamType != StreamType.TRAILER

    
    /**
     * Resolves the asset from the current player using its playlistId, updates the player's
     * currently playing asset and notifies the callback and watcher, but leaves currentCastAsset
     * unchanged. Exits silently if there is no player or nothing resolves.
     */
    private fun loadStreamAsset(assetId: String, streamType: StreamType) {
        scope.launch {
            val localPlayer = currentCastController ?: return@launch
            val localCastAsset = localPlayer.resolveCastAsset(assetId, streamType, currentCastController?.playlistId)?:return@launch
            currentCastController?.currentlyPlayingAsset = localCastAsset
            notifyCallback(localCastAsset)
            currentCastController?.onStreamEnded()
            shortEpgWatcher.onChannelPlayed(localCastAsset)
        }
    }

    /**
     * Notifies the callback about asset update
     */
    private fun notifyCallback(castAsset: CastAsset) {
        callback?.onAssetUpdated(castAsset)
    }

    /**
     * The complex callback is used only for live or restart assets that come with a list; every
     * other case, including a null list, uses onCastAssetSelected.
     */
    private fun dispatchAssetSelected(castAsset: CastAsset, complexAssetList: ArrayList<CastAsset>? = null) {
        if ((castAsset.streamType == StreamType.LIVE_TV || castAsset.streamType == StreamType.RESTART) && complexAssetList!= null) {
            callback?.onComplexAssetUpdated(castAsset, complexAssetList)
        } else callback?.onCastAssetSelected(castAsset)
    }

    private fun notifyComplexAssets(castAsset: CastAsset, complexAssetList: ArrayList<CastAsset>) {
        callback?.onAssetListLoaded(castAsset, complexAssetList)
    }

    /**
     * Tracker comes from the app-wide API component.
     */
    private fun getAnalytics(): AnalyticsTracker {
        return AppComponentHolder.getApiComponent()
    }

    /**
     * Each bouquet channel becomes a LIVE_TV cast asset that shows its currently playing program
     * when there is one, or the channel itself otherwise, with the channel stored alongside. A
     * failure while registering with the watcher is only printed, and the list is kept.
     */
    private suspend fun fetchLiveTvChannels() {
        val bouquetList = epgController.getBouquetChannels()
        val castAssetList = bouquetList.mapTo(ArrayList<CastAsset>()) { channelModel ->
            val shownAsset = channelModel.currentlyPlayingProgram?.let { program ->
                program
            } ?: channelModel.channelAsset
            CastAsset(shownAsset, channelModel.channelAsset, StreamType.LIVE_TV, null)
        }
        liveTvComplexAssets = castAssetList
        try {
            shortEpgWatcher.setWatchedChannels(bouquetList, castAssetList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Falls back to the PastAsset's scheduled length when the given duration is 0 or -1.
     */
    private fun adjustDuration(asset: ShortAsset?, duration: Long): Long {
        return when {
            duration in -1..0 && asset is PastAsset -> return asset.endTime - asset.startTime
            else -> duration
        }
    }

    /**
     * Fetches only while currentComplexAssets is empty; the consumer always runs inside a
     * coroutine after any fetch finishes.
     */
    private fun withCastAssets(onAssetsReady: (ArrayList<CastAsset>) -> Unit) {
        scope.launch {
            if (currentComplexAssets.isEmpty()) fetchLiveTvChannels()
            onAssetsReady(liveTvComplexAssets)
        }
    }

    /**
     * Resolves a cast asset from the short asset's id and stream type, records the stop marker,
     * then plays it with applyAsset as the load callback. Nothing happens if there is no player or
     * nothing resolves.
     */
    private fun startCasting(
        shortAsset: ShortAsset,
        streamType: StreamType,
        stopMarker: ShortStopMarker?,
        startingPoint: PlayerStartingPoint,
        playlistParam: String?,
        pauseOnStart: Boolean,
        pausePosition: Long?,
        selectedSubtitles: String?,
        selectedAudio: String?
        ) {
        scope.launch {
            val localPlayer = currentCastController?:return@launch
            localPlayer.resolveCastAsset(shortAsset.id, streamType, playlistParam)?.let {
                handleStopMarker(it, stopMarker)
                playAsset(it, stopMarker, startingPoint, pauseOnStart, pausePosition, selectedSubtitles, selectedAudio) { applyAsset(it) }
            }
        }
    }

    /**
     * Pin protection comes only from the channel; the minimum age comes from a PastAsset or
     * ShortVod and defaults to 0 for other content.
     */
    private fun checkParentalControl(asset: CastAsset, requestActions: RequestActions) {
        val content = asset.asset
        val channel = asset.channel
        val isPinProtected = channel?.pinProtected ?: false
        val minAge = (content as? PastAsset)?.age ?: (content as? ShortVod)?.age ?: 0
        checkParentalRestriction(isPinProtected, minAge, requestActions)
    }

    /**
     * Pin protection always asks the user. A user age of -1 or 0 counts as unrestricted; otherwise
     * content rated 16 with user age 12 asks, while content rated 12 with user age 16 proceeds.
     */
    private fun handleParentalCheck(
        userAgeGuidance: Int,
        isPinProtected: Boolean,
        contentMinAge: Int,
        requestActions: RequestActions
    ) {
        if(isPinProtected) {
            callback?.onRequestAction(requestActions)
            return
        }
        if (userAgeGuidance == -1 || userAgeGuidance == 0 || contentMinAge <= userAgeGuidance) requestActions.doAfterSuccess()
        else {
            callback?.onRequestAction(requestActions)
        }
    }

    /**
     * Resolve full asset given only id and streamType. Search over complex assets and find the asset within.
     */
    private fun resolveChannelAsset(castAsset: CastAsset, complexAssetList: ArrayList<CastAsset>): CastAsset {
        return when {
            castAsset.streamType == StreamType.LIVE_TV && castAsset.channel == null && castAsset.asset is ShortChannel -> {
                complexAssetList.firstOrNull { it.channel?.id == castAsset.asset.id } ?: castAsset
            }
            else -> castAsset
        }
    }

    /**
     * Missing settings let playback proceed. The check applies only when parental control is on,
     * the feature flag is enabled, the content age is not -1 and no grace period is active; the
     * default age of 0 still reaches the check, where pin protection can stop it.
     */
    private fun checkParentalRestriction(isPinProtected: Boolean, contentMinAge: Int, requestActions: RequestActions) {
        scope.launch {
            val settings = settingsManager.loadSettings()
            settings?.let {
                val parentalControlEnabled = it.parentalControlEnabled
                val parentalControlAge = it.valleNorAge
                if (parentalControlEnabled && flavorConstants.isValleNorEnabled && contentMinAge != -1 && !parentalControlDataAccess.isWithinGracePeriod()) {
                    handleParentalCheck(parentalControlAge, isPinProtected, contentMinAge, requestActions)
                } else {
                    requestActions.doAfterSuccess()
                }
            } ?: requestActions.doAfterSuccess()
        }
    }

    /**
     * Starts all reactive observers
     */
    private fun startObservers() {
        // Each observer is its own coroutine in the shared scope and forwards to the callback,
        // dropping events while no callback is set.
        observePlaybackState()
        observeAssetProcessing()
        observeSelectedIds()
    }

    /**
     * Observes playback state changes
     */
    private fun observePlaybackState() {
        scope.launch {
            castDevicesRepository.onStatusUpdated.collect { isPlaying ->
                callback?.onPlayingChanged(isPlaying)
            }
        }
    }

    /**
     * Observes changes of the active track ids
     */
    private fun observeSelectedIds() {
        scope.launch {
            // Null track id updates are skipped.
            castDevicesRepository.onActiveTracksUpdate.collect { selectedIds ->
                selectedIds?.let { callback?.onActiveTracksChanged(it) }
            }
        }
    }

    /**
     * Observes metadata updates
     */
    private fun observeAssetProcessing() {
        scope.launch {
            // Blank ids and updates matching the current asset's id and stream type are ignored;
            // an update for a different asset is also ignored while the processing flag is true.
            castDevicesRepository.onMetadataUpdated.collect {
                val (assetId, streamType) = it

                if (assetId.isNotBlank()) {
                    if (assetId != currentCastAsset?.asset?.id || streamType != currentCastAsset?.streamType) {
                        isAssetCurrentlyProcessed?.let { isProcessed ->
                            if (!isProcessed.second) {
                                handleAssetChange(assetId, streamType)
                            }
                        }?: run {
                            handleAssetChange(assetId, streamType)
                        }

                    }
                }
            }
        }
    }

    private fun playAsset(
        asset: CastAsset,
        stopMarker: ShortStopMarker? = null,
        startingPoint: PlayerStartingPoint,
        pauseOnStart: Boolean = false,
        pausePosition: Long? = null,
        selectedSubtitles: String? = null,
        selectedAudio: String? = null,
        onCastLoaded: () -> Unit = {}
    ) {
        // An asset without a stream type is never checked or loaded.
        asset.streamType?:return

        checkParentalControl(asset, object: RequestActions{
            override fun doAfterCancel() {
                // On cancel, the processing flag is cleared only if it names this asset, then the
                // player's currently playing asset is made current and applied again.
                if (isAssetCurrentlyProcessed?.first == asset.asset.id) {
                    isAssetCurrentlyProcessed = "" to false
                }
                currentCastController?.currentlyPlayingAsset?.let {
                    setCurrentCastAsset(it)
                    applyAsset(it)
                }
            }

            override fun doAfterSuccess() {
                // Load errors are routed to onErrorMessage; the starting point and watcher
                // notification follow only after a successful parental check.
                currentCastController?.loadCastAsset(
                    asset,
                    stopMarker, ::onErrorMessage,
                    pauseOnStart,
                    pausePosition,
                    selectedSubtitles,
                    selectedAudio,
                    onCastLoaded
                )

                callback?.onStartingPointSelected(startingPoint)
                shortEpgWatcher.onChannelPlayed(asset)
            }

        })
    }

    private fun applyShortAssetData(newShortAssetData: ShortAssetData) {

        val asset = newShortAssetData.asset

            // The stream type comes from the resolver, with restart allowed only for restartable
            // assets that are not live; when it returns null, nothing is cast.
            startCasting(
                asset,
                StreamTypeResolver.resolve(
                    asset,
                    asset.isRestartable && !newShortAssetData.isLive,
                    newShortAssetData.startingPoint
                ) ?: return,
                newShortAssetData.stopMarker,
                newShortAssetData.startingPoint,
                newShortAssetData.playlistParam,
                newShortAssetData.shouldPause,
                newShortAssetData.pausePosition,
                newShortAssetData.preferredSubtitles,
                newShortAssetData.preferredAudio
            )
    }

    /**
     * The old collection is cancelled before the player is swapped so data from the previous
     * player stops arriving. Data is applied when its asset differs from the current one, or when
     * the state is not casting, so the same asset is cast again after a reconnect.
     */
    private fun startAssetDataJob() {
        assetDataJob?.cancel()
        currentCastController = playerProvider.resolvePlayer()
        assetDataJob = scope.launch {
            currentCastController?.playerAssetData?.collect { newAssetData ->
                newAssetData?.let {
                    if(it.asset.id != currentCastAsset?.asset?.id || castState.value != CastState.STATE_CASTING) applyShortAssetData(it)
                }
            }
        }
    }

    
    /**
     * Uses the player's own stream type and playlist id; resolving nothing leaves state unchanged.
     */
    private fun loadAndPlayAsset(assetId: String){
        scope.launch {
            val localPlayerBase = currentCastController ?: return@launch
            localPlayerBase.resolveCastAsset(assetId, currentCastController?.streamType, currentCastController?.playlistId)
                ?.let { newCastAsset ->
                    currentCastController?.currentlyPlayingAsset = newCastAsset
                    updateCastAssetAndController(newCastAsset)
                    shortEpgWatcher.onChannelPlayed(newCastAsset)
                }
        }
    }

    /**
     * For live TV the error is reported against the channel when one exists, otherwise against the
     * asset.
     */
    private fun onErrorMessage(castAsset: CastAsset, errorResponse: GenericErrorResponse) {
        val shortAsset = if (castAsset.streamType == StreamType.LIVE_TV) castAsset.channel ?: castAsset.asset else castAsset.asset
        callback?.onAssetError(shortAsset, errorResponse)
    }

    /**
     * Runs on cast failure: EPG watching pauses and the callback is told the player is prepared.
     */
    private fun resetEpgAndCallback(){
        shortEpgWatcher.pauseWatching()
        callback?.onPlayerPrepared()
    }

    
    /**
     * The same live or restart asset with the same stream type takes the lighter stream reload;
     * every other change runs the full onResume path.
     */
    private fun handleAssetChange(newAssetId: String, newStreamType: StreamType) {
        val oldStreamType = currentCastAsset?.streamType
        val oldAssetId = currentCastAsset?.asset?.id

        when {
            oldAssetId != null && oldAssetId == newAssetId && newStreamType == oldStreamType &&
            ((oldStreamType == StreamType.LIVE_TV) || oldStreamType == StreamType.RESTART) -> {
                loadStreamAsset(newAssetId, newStreamType)
            }
            else -> {
                onResume()
            }
        }
    }
    
    /**
     * Keeps this controller's current asset and the player's currently playing asset in step; the
     * player update is skipped when no player is set.
     */
    fun setCurrentCastAsset(newCastAsset: CastAsset) {
        currentCastAsset = newCastAsset
        currentCastController?.currentlyPlayingAsset = newCastAsset
    }

}
