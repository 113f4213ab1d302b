package app.norvator.tv.norvator.tvapi.details

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base2.BaseViewModel
import app.bookmark.BookmarkManager
import app.cast.CastViewRepository
import app.cast.ui.StopMarkerFlow
import app.components.NpvrManager
import app.components.RecordingInfo
import app.config.FeatureConfig
import app.controllers.RecordingsMessageRepository
import app.controllers.ProfileListener
import app.controllers.RemindersRepository
import app.tvapi.StopMarkerRepository
import app.details2.DetailsRowsRepository
import app.di3.TranslationService
import app.download2.DownloadItemFlowWrapper
import app.download2.MapFlowWrapper
import app.download2.NorvatorBandwidthMeter
import app.download2.PairFlowWrapper
import app.download4.DownloadDrmCoordinator
import app.download4.DownloadManager2
import app.download.util.createItem
import app.download4.DownloadServiceController
import app.download4.DownloadStore
import app.download4.FetchDownloadsUseCase
import app.download4.PauseDownloadUseCase
import app.ds.timelabel.AssetLabelEnricher
import app.login.viewmodel.GenericActionsBottomSheet
import app.member.MemberSelector
import app.messagequeue.NotificationSocket
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortBookmark
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortReminder
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.VodAsset
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.vod.ButtonModel
import app.norvator.tv.norvator.model.vod.RentModel
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.prefs2.isScheduledSeriesRecorded
import app.prefs2.matchesRecording
import app.prefs2.seriesAssetId
import app.norvator.tv.norvator.model.tvapi.isPast
import app.prefs2.IntentEvents
import app.prefs2.UserPreferences
import app.rent.dialog.RentFlow
import app.rent.dialog.RentResult
import app.tvapi.TvApi
import app.ui.CurrentAssetFlowDelegate
import app.ui.PlaybackAssetResolver
import com.google.android.exoplayer2.ExoPlayer
import download.MediaParametersFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import permission.PermissionChecker
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import vallenor.ParentalControlChecker

/**
 * Details screen state: the shown asset, its episode rows (episode collection) and related rows
 * (related collection), and the actions the screen's buttons start (bookmark, record, rent, PIN,
 * downloads). Built by [TvApiDetailsViewModelFactory] in the order of its providers.
 */
class TvApiDetailsViewModel internal constructor(
    removedMemberUseCase: MemberSelector,
    translator: TranslationService,
    permissionManager: PermissionChecker,
    sharedPrefs: UserPreferences,
    private val notificationManager: NotificationManagerCompat,
    private val rentManager: RentFlow,
    private val zenvotoHelper: app.zenvoto.ZenvotoHelper,
    private val transaction: TvApi,
    private val relatedCollection: String,
    private val episodeCollection: String,
    private val castDevicesRepository: CastViewRepository,
    private val bookmarkManager: BookmarkManager,
    private val recordingsController: RecordingsMessageRepository,
    private val remindersController: RemindersRepository,
    private val markersController: StopMarkerRepository,
    private val episodeRowsManager: DetailsRowsRepository,
    private val relatedRowsManager: DetailsRowsRepository,
    reloadEvent: Flow<Unit>,
    private val assetDataCollector: PlaybackAssetResolver,
    private val player: ExoPlayer,
    private val connectivityManager: ConnectivityManager,
    private val bandwidthMeter: NorvatorBandwidthMeter,
    private val norvaRenChecker: ParentalControlChecker,
    private val dataMapper: AssetLabelEnricher,
    private val downloadStreamUseCase: DownloadManager2,
    private val pauseDownloadUseCase: PauseDownloadUseCase,
    private val removeDownloadUseCase: DownloadStore,
    private val resumeDownloadUseCase: DownloadServiceController,
    private val renewLicenseUseCase: DownloadDrmCoordinator,
    private val fetchDownloadsUseCase: FetchDownloadsUseCase,
    private val appLifecycleOwner: LifecycleOwner,
    private val mediaParametersFactory: MediaParametersFactory,
    private val downloadStateEvent: PairFlowWrapper,
    private val downloadProgressEvent: MapFlowWrapper,
    private val downloadNotificationEvent: DownloadItemFlowWrapper,
    private val flavorConstants: FeatureConfig,
    private val castStopMarkerEvent: StopMarkerFlow,
    private val deletableEvent: MutableSharedFlow<DeletableType>,
    private val messageQueue: NotificationSocket,
    private val npvrManager: NpvrManager,
    private val broadcastIntentMap: IntentEvents,
    private val buttonModelManager: AssetButtonProvider,
    private val pipCloseEvent: CurrentAssetFlowDelegate
) : BaseViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs) {

    private val _currentAssetInfo = MutableLiveData<Result<CurrentAssetInfo>>()

    /** The shown asset; a failure when it could not be loaded. */
    val currentAssetInfo: LiveData<Result<CurrentAssetInfo>> = _currentAssetInfo

    private val _episodeRows = MutableStateFlow<List<DetailsAssetRow>>(emptyList())
    val episodeRows: StateFlow<List<DetailsAssetRow>> = _episodeRows

    private val _relatedRows = MutableStateFlow<List<DetailsAssetRow>>(emptyList())
    val relatedRows: StateFlow<List<DetailsAssetRow>> = _relatedRows

    private val _selectedRow = MutableStateFlow<DetailsAssetRow?>(null)
    val selectedRow: StateFlow<DetailsAssetRow?> = _selectedRow

    /** Asset a screen action asks the activity to open (series, VOD, info, nav tile). */
    val openAssetEvent = MutableSharedFlow<ShortAsset>(extraBufferCapacity = 1)

    /** A title whose trailer the trailer button asks to play. */
    val trailerEvent = MutableSharedFlow<ShortVod>(extraBufferCapacity = 1)

    /** The shown asset's play or rent button, its rental and its recordings, for the title. */
    val buttonModel = MutableStateFlow<ButtonModel?>(null)
    val rentModel = MutableStateFlow<RentModel?>(null)
    val recordedAssets = MutableStateFlow<Map<String, RecordingInfo>>(emptyMap())

    /** Asset whose download the user asked for, so the activity can offer the quality choice. */
    val downloadRequestEvent = MutableSharedFlow<ShortAsset>(extraBufferCapacity = 1)

    /** Results of the record/bookmark/reminder actions, as text to show. */
    val messageEvent = MutableSharedFlow<String>(extraBufferCapacity = 1)

    /** The asset being shown, null before it has loaded. */
    val selectedAsset: ShortAsset?
        get() = _currentAssetInfo.value?.getOrNull()?.asset

    /** Where back leads: the intent the details screen was opened from, if it handed one. */
    var backTarget: Intent? = null

    /** Labels and feature flags the actions sheet is built with. */
    val actionsModel: FeatureConfig get() = flavorConstants

    /** Demo users and users not logged in must sign in before downloads and guarded actions. */
    val isSignInRequired: Boolean
        get() = preferences.isDemoUser() || !preferences.isLoggedIn()

    /** Season selections go to analytics with the series they belong to. */
    val selectionTracker = SeasonSelectionTracker()

    private var pageId: String? = null
    private var lastQuery: String? = null

    /** Reminders and recordings changed elsewhere (the message queue) update the buttons while the screen lives. */
    private val reminderListener = object : ProfileListener<List<ShortReminder>> {
        override fun onMarker(data: List<ShortReminder>) {
            reminderIds.value = data.map { it.id }
        }
    }
    private val recordingsListener = object : RecordingsMessageRepository.RecordingsListener {
        override fun onMarker(data: NpvrRecordings) {
            selectedAsset?.let { viewModelScope.launch { loadRecordings(it) } }
        }
    }

    init {
        reloadEvent.onEach { refresh() }.launchIn(viewModelScope)
        remindersController.addListener(reminderListener)
        recordingsController.addListener(recordingsListener)
    }

    override fun onCleared() {
        remindersController.removeListener(reminderListener)
        recordingsController.removeListener(recordingsListener)
        super.onCleared()
    }

    fun loadAsset(assetId: String) {
        viewModelScope.launch {
            val asset = transaction.singleAsset(assetId).getData()
            if (asset == null) {
                _currentAssetInfo.value = Result.failure(IllegalStateException("asset $assetId not found"))
                return@launch
            }
            showAsset(CurrentAssetInfo(asset, _currentAssetInfo.value?.getOrNull()?.autoPlay ?: false, null))
        }
    }

    /** Shows [info] and loads its episode and related rows. */
    fun showAsset(info: CurrentAssetInfo) {
        if (selectedAsset?.id != info.asset.id) _selectedRow.value = null
        _currentAssetInfo.value = Result.success(info)
        viewModelScope.launch { loadRows(info.asset) }
    }

    private suspend fun loadRows(asset: ShortAsset) {
        val isVod = asset is VodAsset
        _episodeRows.value = episodeRowsManager.loadCollectionRows(
            episodeCollection, asset.id, isVOD = isVod, isEpisodeCollection = true
        )
        _relatedRows.value = relatedRowsManager.loadCollectionRows(
            relatedCollection, asset.id, isVOD = isVod, isRelatedRow = true
        )
        if (_selectedRow.value == null) _selectedRow.value = _episodeRows.value.firstOrNull()
        rentModel.value = rentManager.buildRentModel(asset)
        // A series plays its next episode (the operator's next_episode), whose deals the button follows.
        episode.value = if (asset is ShortSeriesVod) transaction.getAsset(asset.id, Dispatchers.IO).getData() else null
        buttonModel.value = buttonModelManager.getButtonModel(episode.value ?: asset, asset, false, null)
        loadRecordings(asset)
        reminderIds.value = remindersController.getReminders().getData().orEmpty().map { it.id }
        bookmarks.value = bookmarkManager.getBookmarks()
    }

    /** The episode that a series' button plays, null for other assets. */
    val episode = MutableStateFlow<ShortAsset?>(null)

    /** The watchlist, for the bookmark buttons. */
    val bookmarks = MutableStateFlow<List<ShortBookmark>>(emptyList())

    fun loadPage(pageId: String?, feedPos: String, assetPos: String, feedId: String?) {
        this.pageId = pageId
    }

    /** Reloads the asset and its rows from the server. */
    fun refresh() {
        val asset = selectedAsset ?: return
        episodeRowsManager.resetCallKey()
        relatedRowsManager.resetCallKey()
        loadAsset(asset.id)
    }

    fun selectAssetRow(detailsAssetRow: DetailsAssetRow) {
        _selectedRow.value = detailsAssetRow
    }

    /** Loads the next page of [detailsAssetRow] in the rows repository it came from. */
    fun loadRelated(detailsAssetRow: DetailsAssetRow, doAfterLoad: () -> Unit) {
        viewModelScope.launch {
            val repository = if (detailsAssetRow.isRelatedRow) relatedRowsManager else episodeRowsManager
            repository.loadRows(detailsAssetRow, doAfterLoad = doAfterLoad)
        }
    }

    /** Runs [action] for a signed-in user; otherwise offers the sign-in sheet instead. */
    fun guardedAction(activity: TvApiDetailsActivity, action: () -> Unit) {
        if (isSignInRequired) {
            GenericActionsBottomSheet(GenericActionsBottomSheet.Model.SignInModel)
                .show(activity.supportFragmentManager, null)
        } else {
            action()
        }
    }

    suspend fun isPinRequired(asset: ShortAsset): Boolean = norvaRenChecker.isPinRequired(asset)

    /**
     * Whether a programme can be recorded and what of it is recorded, read from the server (a fetch
     * that started before a change may have cached the list without it).
     */
    private suspend fun loadRecordings(asset: ShortAsset) {
        if (asset !is PastAsset) return
        recordingsController.expire()
        val recordings = npvrManager.fetchRecordings() ?: return
        recordedAssets.value = mapOf(asset.id to RecordingInfo(
            asset.id,
            asset is ShortEpg && asset.npvr && !asset.isPast,
            recordings.recordings.any { asset.matchesRecording(it) },
            asset.isScheduledSeriesRecorded(recordings)
        ))
    }

    /** The remove-recordings button: a recorded series stops being recorded (once confirmed), else the asset's recording goes. */
    fun recordAsset(shortAsset: ShortAsset) {
        viewModelScope.launch {
            val recordings = npvrManager.fetchRecordings() ?: return@launch
            val seriesId = shortAsset.seriesAssetId
            if (seriesId != null && shortAsset.isScheduledSeriesRecorded(recordings)) {
                npvrManager.updateSeries(seriesId, shortAsset.title, true)
            } else {
                recordings.recordings.firstOrNull { shortAsset.matchesRecording(it) }?.let { npvrManager.deleteRecordingItem(it, shortAsset.title) }
            }
            loadRecordings(shortAsset)
        }
    }

    fun handlePvr(shortPvr: ShortPvr) {
        viewModelScope.launch {
            npvrManager.cancelPvr(shortPvr)
            recordingsController.expire()
        }
    }

    /** The record button: records the programme (or its series, as the user picks), or cancels its recording. */
    fun removeAsset(shortAsset: ShortAsset) {
        viewModelScope.launch {
            val recordings = npvrManager.fetchRecordings() ?: return@launch
            npvrManager.scheduleAsset(shortAsset, recordings)
            loadRecordings(shortAsset)
        }
    }

    /** The reminder button: clears the asset's reminder when one is set, else sets one. */
    fun toggleReminder(asset: ShortAsset) {
        viewModelScope.launch {
            val reminders = remindersController.getReminders().getData().orEmpty()
            if (reminders.any { it.id == asset.id }) {
                remindersController.removeReminders(listOf(asset.id))
            } else {
                remindersController.addReminder(asset.id)
            }
            reminderIds.value = remindersController.getReminders().getData().orEmpty().map { it.id }
        }
    }

    /** Ids of the assets with a reminder, for the reminder buttons. */
    val reminderIds = MutableStateFlow<List<String>>(emptyList())

    /** The bookmark button: adds or removes the asset from the watchlist. */
    fun performAssetAction(asset: ShortAsset, screenName: String) {
        viewModelScope.launch {
            bookmarkManager.toggleBookmark(asset, screenName)
            bookmarks.value = bookmarkManager.getBookmarks()
        }
    }

    /** The bookmark button of the title: adds the asset to the watchlist or removes it. */
    fun openAsset(shortAsset: ShortAsset, screenName: String) {
        pageId = screenName
        performAssetAction(shortAsset, screenName)
    }

    /** The trailer button. */
    fun openVod(shortVod: ShortVod) {
        trailerEvent.tryEmit(shortVod)
    }

    fun showInfo(shortAsset: ShortAsset) {
        openAssetEvent.tryEmit(shortAsset)
    }

    suspend fun rentAsset(context: Context, rentModel: RentModel): RentResult {
        val result = rentManager.showRentDialog(context, rentModel)
        if (result.isPlay) refresh()
        return result
    }

    /**
     * The download button: no download yet asks for one; a running one is paused and a paused one
     * resumed; a finished, failed or expired one is removed.
     */
    fun handleDownloadState(state: DownloadState?, shortAsset: ShortAsset, clickableCallback: (Boolean) -> Unit) {
        clickableCallback(false)
        viewModelScope.launch {
            when (state) {
                null -> downloadRequestEvent.emit(shortAsset)
                DownloadState.QUEUED, DownloadState.DOWNLOADING -> pauseDownloadUseCase.pause(shortAsset.id)
                DownloadState.PAUSED -> resumeDownloadUseCase.stopDownload(shortAsset.id)
                else -> removeDownloadUseCase.removeDownload(shortAsset.id)
            }
            clickableCallback(true)
        }
    }

    /** Downloads the title in the chosen quality (bitrate). */
    fun download(asset: ShortAsset, quality: Int) = viewModelScope.launch {
        downloadStreamUseCase.downloadAsset(createItem(null, asset), quality)
    }

    /** Searches assets for [query]; the result is the first page. */
    suspend fun queryAsset(query: String) = transaction.searchAssetsFrom(query, null, QUERY_LIMIT).getData()

    fun submitQuery(query: String) {
        lastQuery = query
        viewModelScope.launch { queryAsset(query) }
    }

    /** Sends the season picked on a series to analytics. */
    inner class SeasonSelectionTracker {
        fun track(seasonTitle: String?, seriesId: String?, seriesName: String?) {
            app.ui.AppComponentHolder.getApiComponent()
                .trackOptionSelected("season", listOfNotNull(seriesName ?: seriesId, seasonTitle).joinToString(" - "))
        }
    }

    private companion object {
        const val QUERY_LIMIT = 20
    }
}
