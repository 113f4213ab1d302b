/*
 * Drives one player screen. loadStream asks for a stream URL, publishes it on mediaUrls and on the
 * shared media URL state, and starts a heartbeat when the answer names one. loadBingeWatching and
 * loadNextContent look up what plays next. Results leave through shared flows that the screen
 * collects, and request errors become OSD messages. currentAssets ties the stream request to the
 * fingerprint overlays, and each job field keeps only the newest request of its kind running. The
 * screen calls onCreated and onDestroyed in pairs to start and stop the network callback and the
 * fingerprint timers, and onCleared drops the cast observer.
 */
package app.di.player

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ConsentManager
import app.auth.LogoutHandler
import app.base2.AppStateEvent
import app.bookmark.BookmarkAction
import app.bookmark.BookmarkManager
import app.bookmark.BookmarkResponse
import app.cast.CastState
import app.cast.CastViewRepository
import app.config.FeatureConfig
import app.di.session.FingerprintChecker
import app.di3.PermissionChecker
import app.ds.timelabel.AssetLabelEnricher
import app.favourites.FavouritesRepository
import app.norvator.tv.norvator.ds.network.NetworkReceiver
import app.norvator.tv.norvator.model.common.ConnectionType
import app.norvator.tv.norvator.model.common.OSDData
import app.norvator.tv.norvator.model.fingerprint.FingerprintOverlayModel
import app.norvator.tv.norvator.model.fingerprint.FingerprintResult
import app.norvator.tv.norvator.model.player.AssetMediaUrl
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.ErrorResult
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.NorvatorErrorResult
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortAssetWithChannel
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.message_queue.query.MessageQueryContext
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.response.BingeWatchInfo
import app.norvator.tv.norvator.model.tvapi.response.SeriesInfo
import app.tvapi.DeviceRepository
import app.tvapi2.PlayerRepository
import app.ui.BooleanFlowDelegate
import app.ui.CurrentAssetFlowDelegate
import app.ui.PlaybackAssetResolver
import app.util3.DebugInfoAdapter
import download.MediaParametersFactory
import heartbeat.HeartbeatController
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import vallenor.ParentalControlChecker
import java.util.Locale

/**
 * The online player's state: loads the stream, binge watching and next content for PlayerActivity
 * and hands the results on as flows. One instance per player screen.
 */
class PlayerViewModel(
    private val playerTransaction: PlayerRepository,
    private val connectivityManager: ConnectivityManager,
    private val bookmarkManager: BookmarkManager,
    private val assetDataCollector: PlaybackAssetResolver,
    private val norvaRenChecker: ParentalControlChecker,
    private val devicesListTransaction: DeviceRepository,
    private val logOutUseCase: LogoutHandler,
    private val fingerprintController: FingerprintChecker,
    private val flavorConstants: FeatureConfig,
    private val favouritesManager: FavouritesRepository,
    private val permissionManager: PermissionChecker,
    private val _mediaUrlStateFlow: MutableStateFlow<AssetMediaUrl>,
    private val mediaParametersFactory: MediaParametersFactory,
    private val assetLabelsMapper: AssetLabelEnricher,
    private val heartbeatTokenUseCase: HeartbeatController,
    private val debugViewAdapter: DebugInfoAdapter,
    private val networkReceiver: NetworkReceiver,
    private val provisionRepository: ConsentManager,
    private val pipCloseEvent: CurrentAssetFlowDelegate,
    private val preferredLocale: StateFlow<Locale>,
    private val castDevicesRepository: CastViewRepository,
    private val _appStateEvent: AppStateEvent,
    private val isProcessResumed: BooleanFlowDelegate,
) : ViewModel() {

    /**
     * With replay 1, a collector that subscribes after the stream result was emitted, for example
     * a recreated screen, still gets the last result at once.
     */
    private val mediaUrls = MutableSharedFlow<AssetMediaUrl>(replay = 1)
    /**
     * tryEmit from the heartbeat callback succeeds while the 8 buffer slots have room and drops
     * the message when they are full. With no collector, any emitted message is dropped, since
     * there is no replay.
     */
    private val osdMessages = MutableSharedFlow<OSDData>(extraBufferCapacity = 8)
    /**
     * One buffer slot lets emit return without waiting for a collector that is one value behind.
     * The same holds for the event flows below.
     */
    private val bingeWatch = MutableSharedFlow<Pair<BingeWatchInfo, SeriesInfo?>>(extraBufferCapacity = 1)
    private val suggestions = MutableSharedFlow<NextAssetsModel>(extraBufferCapacity = 1)
    private val bookmarkActions = MutableSharedFlow<BookmarkAction>(extraBufferCapacity = 1)
    private val signUpEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private val signInRequiredEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    private val closeEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * Seeded with the current type so that connectionTypeChanges can drop it. Being a StateFlow,
     * setting the same type again emits nothing, so repeated capability callbacks do not repeat a
     * change.
     */
    private val connectionTypes = MutableStateFlow(NetworkReceiver.getConnectionType(connectivityManager))
    /**
     * The LiveData may hold no value yet, so the flow starts as unavailable until the observer
     * delivers one.
     */
    private val castState = MutableStateFlow(castDevicesRepository.castState.value ?: CastState.STATE_UNAVAILABLE)
    /**
     * Kept in a field so that the same instance registered in init can be removed in onCleared.
     */
    private val castStateObserver = Observer<CastState> { castState.value = it }
    /**
     * Registered in onCreated and unregistered in onDestroyed.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            connectionTypes.value = NetworkReceiver.getConnectionType(connectivityManager)
        }

        // On loss the type is set directly rather than queried again.
        override fun onLost(network: Network) {
            connectionTypes.value = ConnectionType.NONE
        }
    }

    /**
     * A StateFlow, so that fingerprintOverlays recomputes its overlay whenever loadStream switches
     * the asset.
     */
    private val currentAssets = MutableStateFlow<ShortAsset?>(null)
    private var currentAsset: ShortAsset?
        get() = currentAssets.value
        set(value) {
            currentAssets.value = value
        }
    /**
     * Set by loadBingeWatching (possibly to null) and cleared by resetState. Read through
     * bingeWatchInfo().
     */
    private var bingeWatchInfo: BingeWatchInfo? = null
    private var nextAssets: NextAssetsModel? = null
    /**
     * Set by each failed stream request and cleared by resetState. A successful request leaves it
     * unchanged.
     */
    private var lastErrorRetry = false
    /**
     * Each job field is cancelled before it is replaced, so a slow earlier response cannot
     * overwrite the results of a later request.
     */
    private var streamJob: Job? = null
    private var nextContentJob: Job? = null
    private var processJob: Job? = null

    /**
     * observeForever keeps the observer registered outside any lifecycle, so it must be removed in
     * onCleared.
     */
    init {
        castDevicesRepository.castState.observeForever(castStateObserver)
    }

    /**
     * The getters expose the mutable flows as read-only Flow, so only this class emits.
     */
    fun mediaUrls(): Flow<AssetMediaUrl> = mediaUrls

    fun osdMessages(): Flow<OSDData> = osdMessages

    fun bingeWatch(): Flow<Pair<BingeWatchInfo, SeriesInfo?>> = bingeWatch

    fun suggestions(): Flow<NextAssetsModel> = suggestions

    fun bookmarkActions(): Flow<BookmarkAction> = bookmarkActions

    fun signUpEvents(): Flow<Unit> = signUpEvents

    fun signInRequiredEvents(): Flow<Unit> = signInRequiredEvents

    fun closeEvents(): Flow<Unit> = closeEvents

    /** Each change of the connection type after the first value. */
    fun connectionTypeChanges(): Flow<ConnectionType> = connectionTypes.drop(1)

    fun castState(): StateFlow<CastState> = castState.asStateFlow()

    fun locale(): StateFlow<Locale> = preferredLocale

    /**
     * The overlay to show for every fingerprint result, the one of the channel that plays, for its
     * duration (0: until the next result); null hides it. A blocked subscriber is logged out.
     */
    fun fingerprintOverlays(): Flow<FingerprintOverlayModel?> = fingerprintController.result
        .onEach { result ->
            if (result == FingerprintResult.LogOutUser) {
                // The session is ended before the close event, so the screen closes on an already
                // logged-out state.
                logOutUseCase.logout()
                // Emits from inside onEach, so the overlay flow waits until closeEvents has room
                // or a collector takes the event.
                closeEvents.emit(Unit)
            }
        }
        .combine(currentAssets) { result, asset ->
            val channelId = (asset as? ShortAssetWithChannel)?.channelId ?: asset?.id
            // The channel id is taken from the asset when it carries one, and the asset id
            // otherwise. For example, with a ShowOverlay holding overlays for channels c1 and c2
            // while c2 plays, the c2 overlay is chosen. The default overlay ignores the asset.
            when (result) {
                is FingerprintResult.ShowOverlay -> result.overlays.firstOrNull { it.channelId == channelId }
                is FingerprintResult.ShowDefaultOverlay -> result.overlay
                else -> null
            }
        }
        .transformLatest { overlay ->
            emit(overlay)
            // transformLatest cancels the pending delay when a new overlay arrives. With
            // durationMilli 5000, the overlay shows and null follows 5 s later, unless another
            // result or asset change comes first.
            if (overlay != null && overlay.durationMilli > 0) {
                delay(overlay.durationMilli)
                emit(null)
            }
        }

    fun bingeWatchInfo(): BingeWatchInfo? = bingeWatchInfo

    fun nextAssets(): NextAssetsModel? = nextAssets

    /**
     * The values below are read when called, not from the flows, so they reflect the state at the
     * moment of the call.
     */
    fun isLoggedIn(): Boolean = permissionManager.isGranted()

    fun isOnWifi(): Boolean = NetworkReceiver.getConnectionType(connectivityManager) == ConnectionType.WIFI

    fun isOnCellular(): Boolean = NetworkReceiver.getConnectionType(connectivityManager) == ConnectionType.MOBILE

    /** Whether the last failed stream request may be tried again. */
    fun canRetry(): Boolean = lastErrorRetry

    suspend fun isPinRequired(asset: ShortAsset): Boolean = norvaRenChecker.isPinRequired(asset)

    suspend fun provision(): Provision? = provisionRepository.fetchProvision()

    /**
     * Must be paired with onDestroyed, which cancels processJob and unregisters the network
     * callback registered here.
     */
    fun onCreated() {
        processJob = viewModelScope.launch {
            // Each resumed value restarts the fingerprint checks, and each paused value stops
            // them, for as long as the screen lives.
            isProcessResumed.collect { resumed ->
                if (resumed) {
                    // Checks again at once, then at the operator's interval.
                    fingerprintController.restartTimer()
                    fingerprintController.toggleTimer()
                } else {
                    fingerprintController.stopTimer()
                }
            }
        }
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    /**
     * Also stops the heartbeat, which would otherwise keep running after the screen is gone.
     */
    fun onDestroyed() {
        processJob?.cancel()
        connectivityManager.unregisterNetworkCallback(networkCallback)
        fingerprintController.stopTimer()
        heartbeatTokenUseCase.stopHeartbeat()
    }

    /**
     * Refreshes the type before playback. The flow emits only if the type differs from the last
     * value, for example when WIFI changed to MOBILE without a callback.
     */
    fun onPlaybackRequested() {
        connectionTypes.value = NetworkReceiver.getConnectionType(connectivityManager)
    }

    fun onPlaybackStarted() {
        // emit suspends, so it runs in a coroutine that lives in viewModelScope.
        viewModelScope.launch { _appStateEvent.emit(true) }
    }

    fun onPlaybackPaused() {
        viewModelScope.launch { _appStateEvent.emit(false) }
    }

    /**
     * Leaves currentAsset, the fingerprint collection and the network callback as they are. Only
     * the request state of the last asset is dropped.
     */
    fun resetState() {
        streamJob?.cancel()
        nextContentJob?.cancel()
        bingeWatchInfo = null
        nextAssets = null
        lastErrorRetry = false
        heartbeatTokenUseCase.stopHeartbeat()
    }

    /**
     * Requests the stream of [asset]. The result goes to [mediaUrls] and to the shared media URL
     * flow; a failure becomes an OSD message.
     */
    fun loadStream(
        asset: ShortAsset,
        isRestart: Boolean,
        initialPosition: Long?,
        isPaused: Boolean,
        startingPoint: PlayerStartingPoint
    ) {
        // Set before the request, so the fingerprint overlay follows the new asset even while the
        // stream is still loading or if it fails.
        currentAsset = asset
        streamJob?.cancel()
        streamJob = viewModelScope.launch {
            // Start time of the request. For example, a start at 1000 and an answer at 1350 give a
            // mediaUrlRequestTime of 350 ms.
            val requestStart = System.currentTimeMillis()
            // A trailer needs no deal and plays without a heartbeat (its answer names none).
            val result = if (startingPoint == PlayerStartingPoint.TRAILER) {
                ExApplication.appComponent().tvApi.getMediaUrl(asset.id, mediaParametersFactory.createParameters())
            } else {
                playerTransaction.fetchMediaUrl(asset.id, mediaParametersFactory.createParameters())
            }
            when (result) {
                is SuccessResult -> {
                    val assetMediaUrl = AssetMediaUrl(
                        mediaUrl = result.data,
                        asset = asset,
                        isRestart = isRestart,
                        initialPosition = initialPosition,
                        isPaused = isPaused,
                        mediaUrlRequestTime = System.currentTimeMillis() - requestStart,
                        startedFrom = startingPoint
                    )
                    // The shared state is set before the local flow is emitted, so anything the
                    // player starts from mediaUrls can already read the new value there.
                    _mediaUrlStateFlow.value = assetMediaUrl
                    debugViewAdapter.update()
                    mediaUrls.emit(assetMediaUrl)
                    // A refused heartbeat comes as an error OSD (isError), on which the player stops.
                    val heartbeatUrl = result.data.heartbeatUrl
                    val heartbeatToken = result.data.heartbeatToken
                    // A heartbeat starts only when the answer carries both a URL and a token.
                    if (heartbeatUrl != null && heartbeatToken != null) {
                        // The callback cannot suspend, so it uses tryEmit, and a null OSD is
                        // skipped.
                        heartbeatTokenUseCase.startHeartbeat(heartbeatUrl, heartbeatToken) { osd ->
                            osd?.let { osdMessages.tryEmit(it) }
                        }
                    }
                }
                is NorvatorErrorResult -> {
                    val error = result.error
                    // The server decides whether a retry makes sense. The label is preferred over
                    // the raw message as the shown text.
                    lastErrorRetry = error.retry
                    osdMessages.emit(
                        OSDData(
                            text = error.label ?: error.message,
                            messageContext = MessageQueryContext.PLAYER,
                            errorCode = error.userCode,
                            errorLevel = error.errorLevel
                        )
                    )
                }
                is ErrorResult -> {
                    // Failures without a server error, such as a thrown exception, are always
                    // treated as retryable.
                    lastErrorRetry = true
                    osdMessages.emit(
                        OSDData(
                            text = result.throwable.message,
                            messageContext = MessageQueryContext.PLAYER
                        )
                    )
                }
            }
        }
    }

    /**
     * Loads what follows [assetId] in its playlist. Without a playlist, or when the playlist has
     * no next asset, the next assets become the binge info (for a series) or the suggestions.
     * In phone portrait the result is only kept, not shown.
     */
    fun loadBingeWatching(
        assetId: String,
        contentType: String?,
        playlistParam: String?,
        isPhonePortrait: Boolean
    ) {
        // Shares nextContentJob with loadNextContent, so calling either one cancels the other's
        // pending lookup.
        nextContentJob?.cancel()
        nextContentJob = viewModelScope.launch {
            // Without a playlist, or when the request fails, info stays null and the code falls
            // back to the next-assets lookup.
            val info = playlistParam?.let { playlist ->
                (playerTransaction.fetchBingeWatchInfo(assetId, playlist) as? SuccessResult)?.data
            }
            if (info != null) {
                // Kept even in phone portrait, so it can be read through bingeWatchInfo() later.
                bingeWatchInfo = info
                if (!isPhonePortrait) bingeWatch.emit(info to info.seriesInfo())
                return@launch
            }
            // A failed request gives null. On success, the assets get their labels before being
            // stored.
            val next = (playerTransaction.fetchNextAssets(assetId) as? SuccessResult)?.data
                ?.let { it.copy(assets = assetLabelsMapper.addLabelsWithRules(it.assets)) }
            nextAssets = next
            // Binge info is derived when the server grouped the result by series or when the
            // content type ends in SERIES. For example, "TV_SERIES" gives binge info, while
            // "MOVIE" with seriesGrouped false gives plain suggestions.
            val fromSuggestion = next?.takeIf { it.seriesGrouped || contentType?.endsWith("SERIES") == true }?.toBingeWatchInfo()
            // Overwrites any earlier binge info, with null when no series applies.
            bingeWatchInfo = fromSuggestion
            // Nothing is shown in portrait or when the request failed, but the stored values above
            // are still updated.
            if (isPhonePortrait || next == null) return@launch
            // Suggestions are emitted only when the list is not empty.
            if (fromSuggestion != null) {
                bingeWatch.emit(fromSuggestion to fromSuggestion.seriesInfo())
            } else if (next.assets.isNotEmpty()) {
                suggestions.emit(next)
            }
        }
    }

    /**
     * Loads the assets that follow the current one and shows them as suggestions; [onNothingNext]
     * runs when there are none.
     */
    fun loadNextContent(isPhonePortrait: Boolean, onNothingNext: () -> Unit) {
        // Without a current asset, onNothingNext runs at once on the caller's thread and nothing
        // is cancelled.
        val asset = currentAsset ?: return onNothingNext()
        nextContentJob?.cancel()
        nextContentJob = viewModelScope.launch {
            // Uses the asset captured before launch, so a later loadStream does not change which
            // asset this lookup is for.
            val next = (playerTransaction.fetchNextAssets(asset.id) as? SuccessResult)?.data
                ?.let { it.copy(assets = assetLabelsMapper.addLabelsWithRules(it.assets)) }
            nextAssets = next
            // A failed request counts as nothing next, just like an empty list.
            if (next == null || next.assets.isEmpty()) {
                onNothingNext()
            } else if (!isPhonePortrait) {
                suggestions.emit(next)
            }
        }
    }

    suspend fun isBookmarked(asset: ShortAsset, pageId: String): Boolean =
        bookmarkManager.getBookmarkStatus(asset, pageId).bookmarkAction == BookmarkAction.IS_ALREADY_ADDED

    /** Adds or removes the bookmark of [asset]; the action also goes to [bookmarkActions]. */
    suspend fun toggleBookmark(asset: ShortAsset, pageId: String): BookmarkResponse {
        // The action is emitted after the toggle succeeds and waits for room in the buffer.
        return bookmarkManager.toggleBookmark(asset, pageId).also { bookmarkActions.emit(it.bookmarkAction) }
    }

    /**
     * Null when the favourites request fails, which is distinct from false.
     */
    suspend fun isFavourite(channelId: String): Boolean? =
        (favouritesManager.fetchFavourites() as? SuccessResult)?.data?.contains(channelId)

    /** Flips the favourite state of [channelId] and returns the new state. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun toggleFavourite(pageId: String, channelId: String, title: String?): Boolean {
        // An unknown state counts as not favourite, so the toggle then tries to add the channel.
        val isFavourite = isFavourite(channelId) ?: false
        // If setting the favourite fails, the previous state is returned unchanged.
        return when (favouritesManager.setFavourite(!isFavourite, channelId)) {
            is SuccessResult -> !isFavourite
            else -> isFavourite
        }
    }

    /** Keeps the asset left in picture-in-picture for the screen that is shown next. */
    fun savePipAsset(assetInfo: CurrentAssetInfo?) {
        // A null asset is ignored, and nothing is emitted.
        assetInfo ?: return
        viewModelScope.launch { pipCloseEvent.emit(assetInfo) }
    }

    /** An intent that the player reads like its start intent, for [asset] played from [startingPoint]. */
    suspend fun createPlayerIntent(
        asset: ShortAsset,
        playlist: String?,
        startingPoint: PlayerStartingPoint
    ): Intent {
        // A null playlist is passed on as an empty string.
        val assetData = assetDataCollector.resolveAssetData(asset, playlist.orEmpty())
        // The shown asset is the series if there is one, else the channel, else the asset itself.
        val mainAsset = assetData.series ?: assetData.channel ?: asset
        // The extras use the same keys and value types as the player's start intent, and the new
        // intent never restarts and sets no orientation.
        return Intent()
            .putExtra("shortAsset", CurrentAssetInfo(mainAsset, true, playlist))
            .putExtra("episode", assetData.asset ?: asset)
            .putExtra("starting_point", startingPoint)
            .putExtra("is_restart", false)
            .putExtra("orientation", -1)
    }

    /**
     * Removes the observeForever registration from init before the ViewModel goes away.
     */
    override fun onCleared() {
        castDevicesRepository.castState.removeObserver(castStateObserver)
        super.onCleared()
    }

    /**
     * Null when the next asset is not an episode or has no series id. A missing series title
     * becomes an empty string.
     */
    private fun BingeWatchInfo.seriesInfo(): SeriesInfo? = (nextAsset as? EpisodeAsset)?.let { episode ->
        val seriesId = episode.seriesId ?: return@let null
        SeriesInfo(episode.seriesTitle.orEmpty(), seriesId)
    }
}
