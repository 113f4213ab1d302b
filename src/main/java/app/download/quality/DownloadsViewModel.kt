package app.download.quality

import adapterimage.AdapterImageSizer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di3.TranslationService
import app.download2.DownloadItemFlowWrapper
import app.download2.MapFlowWrapper
import app.download2.PairFlowWrapper
import app.download4.DownloadDrmCoordinator
import app.download4.DownloadServiceController
import app.download4.DownloadStore
import app.download4.FetchDownloadsUseCase
import app.download4.PauseDownloadUseCase
import app.norvator.tv.norvator.ds.network.NetworkReceiver
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import tv.norvator.download_to_go.exoplayer.model.DownloadErrorEvent
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadProgress
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.download_to_go.exoplayer.model.DownloadState2

class DownloadsViewModel(
    private val downloadsUseCase: FetchDownloadsUseCase,
    private val removeDownloadUseCase: DownloadStore,
    private val pauseDownloadUseCase: PauseDownloadUseCase,
    private val renewLicenseUseCase: DownloadDrmCoordinator,
    private val resumeDownloadUseCase: DownloadServiceController,
    private val _downloadStateEvent: PairFlowWrapper,
    private val downloadProgressEvent: MapFlowWrapper,
    private val networkReceiver: NetworkReceiver,
    val translator: TranslationService,
    val isTablet: Boolean,
    _downloadNotificationEvent: DownloadItemFlowWrapper
) : ViewModel() {

    /**
     * Created without replay or buffer, so a list emitted while nobody collects is dropped and a
     * later collector only sees the next emission.
     */
    private val _downloads: MutableSharedFlow<List<DownloadState2>> = MutableSharedFlow()
    val downloads: Flow<List<DownloadState2>> = _downloads

    /**
     * Holds the list from the latest fetchCachedDownloads call; it is null before the first fetch
     * and after clear, and getDownloadTitle and getDownloadsForSeries read from it.
     */
    var cachedDownloads: List<DownloadState2>? = null
        private set
    /**
     * Exposes the same MapFlowWrapper that updateDownloadingProgress emits into and that
     * getDownloadProgress reads, keyed by download id.
     */
    val downloadingPercentageMap: Flow<Map<String, Int>> = downloadProgressEvent

    /**
     * Fed only by emitDownloadStateChanges, so it carries lists fetched through
     * fetchDownloadStates and never touches cachedDownloads.
     */
    private val _downloadStateChanged: MutableSharedFlow<List<DownloadState2>> = MutableSharedFlow()
    val downloadStateChanged: Flow<List<DownloadState2>> = _downloadStateChanged

    val downloadNotificationEvent: Flow<DownloadErrorEvent?> = _downloadNotificationEvent
    private val downloadStateEvent: Flow<Pair<String?, DownloadState>> = _downloadStateEvent

    /**
     * Set to true while a removal or license renewal and its refresh run, so
     * emitDownloadStateChanges skips the state events those operations cause.
     */
    private var downloadOperationLock = false

    fun collectDownloads() {
        viewModelScope.launch {
            _downloads.emit(fetchCachedDownloads())
        }
    }

    /**
     * Maps each DownloadProgress to its DownloadState2, stores the result as the cache, publishes
     * progress, then returns the list for the caller to emit on downloads.
     */
    private suspend fun fetchCachedDownloads(): List<DownloadState2> {
        val downloadProgressList = downloadsUseCase.fetch()

        val list = downloadProgressList.map {
            it.item
        }

        cachedDownloads = list

        updateDownloadingProgress(downloadProgressList)

        return list
    }

    private fun updateDownloadingProgress(downloads: List<DownloadProgress>) {

        // Built fresh on each call, so ids that stopped running drop out of the next emitted map.
        val runningItems: HashMap<String, Int> = HashMap()

        viewModelScope.launch {

            downloads.forEach { progressItem ->
                val downloadItem = progressItem.item.item

                // Only started, unfinished items count: one at progress 0 or in COMPLETED is left
                // out; if progress is fractional, toInt truncates it, so 42.7 becomes 42.
                if (progressItem.progress > 0 && downloadItem.state != DownloadState.COMPLETED) {
                    runningItems[downloadItem.id] = progressItem.progress.toInt()
                }
            }

            // With nothing running no map is emitted, so the flow keeps whatever map it held
            // before.
            if (runningItems.isNotEmpty()) {
                downloadProgressEvent.emit(runningItems)
            }
        }
    }

    fun resumeDownload(downloadId: String) {
        resumeDownloadUseCase.stopDownload(downloadId)
    }

    fun hasDownloads(): Boolean {
        return downloadsUseCase.hasItems()
    }

    fun removeDownloads(ids: List<String>) {
        // The flag is raised before the coroutine starts and cleared only after the refreshed list
        // has been emitted.
        downloadOperationLock = true
        viewModelScope.launch {
            removeDownloadUseCase.removeDownloads(ids)
            _downloads.emit(fetchCachedDownloads())
            downloadOperationLock = false
        }
    }

    fun getItemScale(assetsItemSizeFinder: AdapterImageSizer): Float =
        if (isTablet) assetsItemSizeFinder.scaleFor() else 1f

    /**
     * Runs in the caller's coroutine instead of viewModelScope, but follows the same lock, remove
     * and refresh order as removeDownloads.
     */
    suspend fun removeDownload(downloadId: String) {
        downloadOperationLock = true
        removeDownloadUseCase.removeDownload(downloadId)
        _downloads.emit(fetchCachedDownloads())
        downloadOperationLock = false
    }

    fun clear() {
        // After this, getDownloadTitle returns null until a fetch refills the cache, and
        // getDownloadsForSeries fetches again.
        cachedDownloads = null
    }

    fun getDownloadTitle(id: String?): String? {
        if (id == null) return null
        // Returns null when the cache is empty or holds no item with this id.
        val download = cachedDownloads?.find { it.item.id == id } ?: return null

        return download.item.asset?.title
    }

    suspend fun getDownloadsForSeries(seriesId: String): List<DownloadState2> {
        // A null cache triggers a full fetch, which also refills the cache and publishes progress.
        val list = cachedDownloads ?: fetchCachedDownloads()

        return list.filter { it.item.asset.seriesId == seriesId }
    }

    fun getDownloadProgress(downloadId: String): Int? {
        // Gives null for ids missing from the latest map, such as completed or not yet started
        // downloads.
        return downloadProgressEvent.value[downloadId]
    }

    fun getNavigationTitle(navigationComponent: NavigationComponent): String {
        // A null label is passed as an empty string; the lambda picks the component title when it
        // is not blank, otherwise the translated sg.ui.download key.
        return translator.translateOrElse(navigationComponent.label.orEmpty(), emptyArray()) {
            navigationComponent.title.takeIf { it.isNotBlank() } ?: translator.translateFormatted("sg.ui.download")
        }
    }

    fun translate(key: String): String {
        return translator.translateFormatted(key)
    }

    fun renewLicense(download: DownloadItem) {
        downloadOperationLock = true
        viewModelScope.launch {
            renewLicenseUseCase.startDownloadLicense(download)
            _downloads.emit(fetchCachedDownloads())
            downloadOperationLock = false
        }
    }

    /**
     * Chooses the action from the item's state: DOWNLOADING pauses and EXPIRED starts a license
     * download; unlike renewLicense it neither sets the lock nor refreshes the list.
     */
    suspend fun handleDownloadAction(item: DownloadState2) {
        when (item.item.state) {
            DownloadState.DOWNLOADING -> pauseDownload(item.item.id)
            DownloadState.PAUSED,
            DownloadState.STOPPED,
            DownloadState.QUEUED,
            DownloadState.FAILED
            -> {
                // Resume/restart
                resumeDownloadUseCase.stopDownload(item.item.id)
            }

            // Other states, such as COMPLETED, fall through to the empty branch below.
            DownloadState.EXPIRED -> {
                renewLicenseUseCase.startDownloadLicense(item.item)
            }

            else -> { /* other states aren't actionable here */
            }
        }
    }

    fun isNetworkAvailable() = networkReceiver.isOnline()

    /**
     * Each call launches another collector, so calling it twice makes each state event trigger two
     * refreshes.
     */
    fun collectDownloadStateEvents() {
        viewModelScope.launch {
            downloadStateEvent.collect {
                // Events whose id is null or blank are ignored.
                if (!it.first.isNullOrBlank()) {
                    emitDownloadStateChanges()
                }
            }
        }
    }

    private fun emitDownloadStateChanges() {
        viewModelScope.launch {
            // The lock is read when this coroutine runs, not when the event arrived.
            if (downloadOperationLock) return@launch

            val downloadStates = downloadsUseCase.fetchDownloadStates()
            _downloadStateChanged.emit(downloadStates)
        }
    }

    fun pauseDownload(downloadId: String) {
        pauseDownloadUseCase.pause(downloadId)
    }
} // DownloadsViewModel
