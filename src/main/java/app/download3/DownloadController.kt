/*
 * Manages offline media downloads on top of the ExoPlayer download stack, keeping ExoPlayer's
 * download index and a local repository of DownloadItem rows in step. A download starts with an
 * asynchronous DownloadHelper preparation. Its callback then fetches DRM data, picks tracks close
 * to a requested bitrate, builds a DownloadRequest, hands it to the download service and only then
 * stores a QUEUED row plus any SRT subtitles. Listing goes the other way: it walks ExoPlayer's
 * cursor, keeps entries that have a local row, and corrects the stored state. State changes are
 * written to the repository before they are emitted on the state flow, and coroutine work runs in
 * the injected scope.
 */
package app.download3

import android.app.Application
import android.content.Context
import android.os.StatFs
import android.util.Log

import app.norvator.tv.norvator.model.download_to_go.DrmData
import app.norvator.tv.norvator.model.player.SubtitleType
import app.norvator.tv.norvator.model.player.TvApiSubtitles
import app.norvator.tv.norvator.model.player.response.MediaUrl
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.data

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadCursor
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Assertions
import com.google.android.exoplayer2.util.Util

import app.download.db.DownloadRepository

import app.download2.DownloadItemFlowWrapper
import app.download2.DownloadNotifier
import app.download2.PairFlowWrapper

import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import app.download4.DrmLicenseFetcher

import media.fetchSubtitleBytes
import media.toMediaItem

import app.subtitle.SubtitleDownloader

import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import tv.norvator.download_to_go.exoplayer.model.AssetData
import tv.norvator.download_to_go.exoplayer.model.DownloadErrorEvent
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadListItem
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.download_to_go.exoplayer.model.DownloadWithMediaItem
import tv.norvator.download_to_go.exoplayer.model.findById
import tv.norvator.download_to_go.exoplayer.model.isExpirable

/**
 * Collaborators are injected. The scope runs every repository write, callback and event emission
 * launched here, so cancelling it stops pending writes and queued prepare callbacks.
 */
class DownloadController(
    application: Application,
    val downloadManager: DownloadManager,
    val notificationHelper: DownloadNotificationHelper,
    private val renderersFactory: DefaultRenderersFactory,
    private val dataSourceFactory: DefaultHttpDataSource.Factory,
    private val widevineOfflineLicenseFetchUseCase: DrmLicenseFetcher,
    private val scope: CoroutineScope,
    private val downloadsDaoAccess: DownloadRepository,
    private val downloadStateEvent: PairFlowWrapper,
    private val subtitlesDaoAccess: SubtitleDownloader,
    private val notificationResourcesProvider: DownloadNotifier,
    private val downloadNotificationEvent: DownloadItemFlowWrapper,
) {
    /**
     * Resolved on first use. It serves StatFs, the track-selector defaults, DownloadHelper
     * creation and the service intent.
     */
    private val context: Context by lazy { application.applicationContext }

    /**
     * Each read opens a new cursor on the download index, so every caller must close it, as
     * queryDownloads does with use.
     */
    val downloadCursor: DownloadCursor
        get() = downloadManager.downloadIndex.getDownloads()

    /**
     * Turns a license lifetime in seconds into an absolute epoch-millis expiry, or -1 when no
     * duration is known. For example, 3600 gives now + 3,600,000 ms.
     */
    fun licenseExpiryMillis(licenseDuration: Long?): Long {
        return licenseDuration
            ?.let { System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(it) }
            ?: -1
    }

    // Takes the first renderer that has track groups: an exact bitrate match wins,
    // otherwise the lowest bitrate above the requested quality.
    private fun findFormatForQuality(helper: DownloadHelper, quality: Int?): Format? {
        // With a null quality no format can match, because an Int bitrate never equals null and
        // the range branch needs a non-null quality, so the result is null.
        val periodCount = helper.getPeriodCount()
        for (periodIdx in 0 until periodCount) {
            val mappedTracks = helper.getMappedTrackInfo(periodIdx)
            for (rendererIndex in 0 until mappedTracks.rendererCount) {
                val trackGroups = mappedTracks.getTrackGroups(rendererIndex)
                if (trackGroups.length == 0) continue

                val trackGroup = trackGroups[0]
                val formats = (0 until trackGroup.length)
                    .mapNotNull { idx ->
                        val fmt = trackGroup.getFormat(idx)
                        // The return inside the lambda leaves findFormatForQuality itself, because
                        // mapNotNull is inline. For quality 2,000,000 and bitrates 1,000,000,
                        // 2,500,000 and 4,000,000, nothing matches exactly, the last two are kept,
                        // and 2,500,000 is chosen.
                        return@mapNotNull if (fmt.bitrate == quality) {
                            return fmt
                        } else if (quality != null && quality <= fmt.bitrate) {
                            idx to fmt
                        } else {
                            null
                        }
                    }.toMap()

                // Returns after the first renderer that has groups, even when that yields null.
                // Later renderers and periods are only reached while earlier ones have no groups.
                return formats.minByOrNull { it.value.bitrate }?.value
            }
        }

        return null
    }

    /**
     * Builds the overrides for one renderer. A video renderer gets exactly one override: the
     * group's index of the chosen format, or track 0 when none was chosen. Every other renderer
     * gets one override per track in every group. A renderer with no groups gets an empty list.
     */
    private fun buildSelectionOverrides(
        rendererIndex: Int,
        selectedVideoFormat: Format?,
        mappedTrackInfo: MappingTrackSelector.MappedTrackInfo
    ): List<DefaultTrackSelector.SelectionOverride> = ArrayList<DefaultTrackSelector.SelectionOverride>()
        .apply {
            val trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex)
            for (groupIndex in 0 until trackGroups.length) {
                val trackGroup = trackGroups.get(groupIndex)
                for (trackIndex in 0 until trackGroup.length) {
                    val override = if (
                        mappedTrackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_VIDEO
                    ) {
                        DefaultTrackSelector.SelectionOverride(
                            /* groupIndex = */ groupIndex,
                            /* ...tracks = */ (if (selectedVideoFormat != null) {
                                trackGroup.indexOf(selectedVideoFormat)
                            } else {
                                trackIndex
                            })
                        )
                    } else {
                        DefaultTrackSelector.SelectionOverride(
                            groupIndex,
                            trackIndex
                        )
                    }
                    if (
                        mappedTrackInfo.getRendererType(rendererIndex) ==
                        C.TRACK_TYPE_VIDEO
                    ) {
                        // The early return@apply stops after the first video track group, so only
                        // one video rendition is selected.
                        add(override)
                        return@apply
                    }
                    add(override)
                }
            }
        }

    /**
     * Replaces the helper's default selections in every period with the overrides built for each
     * renderer. This must run before getDownloadRequest, which captures whatever is selected at
     * that moment.
     */
    private fun applyTrackSelections(downloadHelper: DownloadHelper, quality: Int) {
        val trackSelectorParameters = DownloadHelper.getDefaultTrackSelectorParameters(context)
        for (i in 0 until downloadHelper.periodCount) {
            // Clearing first stops the helper's default selections from being merged with the
            // overrides added below.
            downloadHelper.clearTrackSelections(i)
            val mappedTrackInfo = downloadHelper.getMappedTrackInfo(i)

            for (j in 0 until mappedTrackInfo.rendererCount) {
                // Recomputed per renderer with the same inputs, so every renderer in a period sees
                // the same video format.
                val selectedVideoFormat = findFormatForQuality(downloadHelper, quality)

                downloadHelper.addTrackSelectionForSingleRenderer(
                    i,
                    j,
                    trackSelectorParameters,
                    /* overrides = */ buildSelectionOverrides(j, selectedVideoFormat, mappedTrackInfo)
                )
            }
        }
    }

    /**
     * Persists a started download. The row is inserted before the subtitles, so subtitle entries
     * refer to a downloadId that already exists.
     */
    private suspend fun saveAsset(
        id: String,
        assetData: AssetData,
        mediaUrl: MediaUrl,
        drmData: DrmData?,
        quality: Int,
    ) {
        insertQueuedDownload(
            id = id,
            assetData = assetData,
            licenseAcquisitionUrl = mediaUrl.drm?.licenseUrl,
            drmData = drmData,
            bytesDownloaded = 0L,
            quality = quality,
            statsBlob = mediaUrl.statsBlob
        )
        saveSubtitles(mediaUrl.subtitles, id)
    }

    private suspend fun insertQueuedDownload(
        id: String,
        assetData: AssetData,
        licenseAcquisitionUrl: String?,
        drmData: DrmData?,
        bytesDownloaded: Long?,
        quality: Int,
        statsBlob: String?
    ) {
        // A new row always starts as QUEUED with no error or custom data. The keySetId and license
        // timings come from drmData and stay null, or -1 for expiry, for clear content.
        val download = DownloadItem(
            id = id,
            downloadState = DownloadState.QUEUED,
            licenseAcquisitionUrl = licenseAcquisitionUrl,
            keySetId = drmData?.keySet,
            assetData = assetData,
            errorReason = null,
            bytesDownloaded = bytesDownloaded,
            licenseExpiry = licenseExpiryMillis(drmData?.licenseDurationInSec),
            playbackDuration = drmData?.playbackDurationInSec,
            quality = quality,
            customData = null,
            statsBlob = statsBlob
        )
        downloadsDaoAccess.insertDownload(download)
    }

    suspend fun insertDownload(download: DownloadItem) {
        // Runs the insert in the controller's scope but suspends the caller until it completes.
        scope.launch { downloadsDaoAccess.insertDownload(download) }.join()
    }

    private suspend fun saveSubtitles(
        subtitles: List<TvApiSubtitles>?,
        downloadID: String,
    ) {
        // Only SRT entries are stored. A null list, other types, or a fetch that returns no bytes
        // are skipped, and fetches run one after another.
        subtitles
            ?.filter { it.type == SubtitleType.SRT }
            ?.forEach {
                fetchSubtitleBytes(it.url)?.let { bytes ->
                    subtitlesDaoAccess.download(
                        url = it.url,
                        language = it.language,
                        subtitle = bytes,
                        downloadId = downloadID
                    )
                }
            }
    }

    fun updateDownloadProgress(downloadId: String, bytesDownloaded: Long) {
        // Fire-and-forget. Calls are not awaited, so the order in which quick successive updates
        // land is not enforced here.
        scope.launch { downloadsDaoAccess.updateBytesDownloaded(downloadId, bytesDownloaded) }
    }

    fun setDownloadState(downloadId: String, state: DownloadState) {
        // The repository write comes before the emit, so a collector that reads the row back sees
        // the new state.
        scope.launch {
            downloadsDaoAccess.updateState(downloadId, state)
            downloadStateEvent.emit(downloadId to state)
        }
    }

    fun loadDownload(downloadId: String, doOnSuccess: (DownloadItem) -> Unit) {
        // The callback runs only when a row exists, and on the scope's context. For a missing id
        // it is never called.
        scope.launch {
            downloadsDaoAccess.getDownload(downloadId).data?.let { local ->
                doOnSuccess(local)
            }
        }
    }

    /**
     * Checks free space on the volume holding the app's files directory. The test is strict:
     * 128,000 available blocks of 4,096 bytes are 524,288,000 bytes, exactly 500 MB, and give
     * false.
     */
    fun hasEnoughStorage(): Boolean {
        val path = context.filesDir.path
        val stat = StatFs(path)
        val blockSize = stat.blockSizeLong
        val availableBlocks = stat.availableBlocksLong
        return bytesToMegabytes(availableBlocks * blockSize) > 500 // more than 500 MB available
    }

    private fun bytesToMegabytes(size: Long): Int {
        // Integer division truncates, so 500.9 MB counts as 500.
        return (size / 1024L / 1024L).toInt()
    }

    /**
     * Mutates the passed items in place, switching completed items that isExpirable accepts to
     * EXPIRED, and persists each switch through an unawaited setDownloadState. The caller
     * therefore sees the new state at once, even before the write lands.
     */
    private fun expireCompletedDownloads(downloads: List<DownloadItem>): List<DownloadItem> {
        downloads.forEach {
            if (it.isExpirable() && it.downloadState == DownloadState.COMPLETED) {
                val state = DownloadState.EXPIRED
                it.downloadState = state
                setDownloadState(it.id, state)
            }
        }
        return downloads
    }

    suspend fun queryDownloads(): List<DownloadListItem> {
        // Missing repository data becomes an empty list, which makes every cursor entry below get
        // skipped.
        val localDownloads = downloadsDaoAccess.getDownloadsByProvider().data
            ?.let { expireCompletedDownloads(it) }
            .orEmpty()

        return mutableListOf<DownloadListItem>().apply {
            // use closes the cursor even when an exception escapes the loop.
            downloadCursor.use { cursor ->
                cursor.moveToFirst()
                try {
                    // moveToFirst has already positioned the cursor, so the do-while reads the
                    // first row before advancing.
                    if (cursor.count > 0) {
                        do {
                            val download = cursor.download
                            val request = download.request
                            // Entries in ExoPlayer's index that have no local row are left out of
                            // the result.
                            val local = localDownloads.findById(request.id)
                            if (local != null) {
                                val epg = local.epg
                                val cp = local.cp
                                val mediaItem = request.toMediaItem(epg, cp)
                                // Also writes a corrected state back to the repository, so listing
                                // can change stored rows.
                                val realState =
                                    refreshDownloadState(download, local)
                                add(
                                    DownloadListItem(
                                        DownloadWithMediaItem(realState, mediaItem),
                                        download.percentDownloaded
                                    )
                                )
                            }
                        } while (cursor.moveToNext())
                    }
                } catch (e: IOException) {
                    // Items added before the failure stay in the returned list.
                    Log.e("Dtg", "Failed to query downloads")
                }
            }
        }
    }

    suspend fun getAllDownloads(): Result<List<DownloadItem>> {
        return downloadsDaoAccess.getAllDownloads()
    }

    /**
     * Reconciles a local row with ExoPlayer's state, adjusted by the connectivity flags from the
     * notifier, and returns the same updated object.
     */
    private suspend fun refreshDownloadState(
        download: Download,
        localDownload: DownloadItem
    ): DownloadItem {

        val realState = resolveState(
            requestedState = download.state,
            connectedToWifi = notificationResourcesProvider.isConnected(),
            downloadOverCellular = notificationResourcesProvider.isDownloadAllowed()
        )

        // Writes only on a real change, and never lets a COMPLETED report overwrite EXPIRED, so an
        // expiry set during listing survives later refreshes.
        if (localDownload.downloadState != realState &&
            (localDownload.downloadState != DownloadState.EXPIRED || realState != DownloadState.COMPLETED)
        ) {
            downloadsDaoAccess.updateState(localDownload.id, realState)
            localDownload.downloadState = realState
        }

        return localDownload
    }

    private fun buildDownloadHelper(mediaUrl: MediaUrl): DownloadHelper {
        // Builds a helper from the media item of the URL using the injected renderers and HTTP
        // data source factories. prepare must finish before its tracks can be read.
        return DownloadHelper.forMediaItem(
            context,
            mediaUrl.toMediaItem(),
            renderersFactory,
            dataSourceFactory
        )
    }

    fun prepareDownload(
        mediaUrl: MediaUrl,
        assetData: AssetData,
        onFinish: () -> Unit,
        onPrepared: suspend (DownloadHelper) -> Unit,
    ) {
        // Preparation is asynchronous, so this returns at once and all results come through the
        // callback below.
        buildDownloadHelper(mediaUrl)
            .prepare(
                createHelperCallback(
                    onFinish = onFinish,
                    onPrepared = onPrepared, onError = {
                        downloadNotificationEvent.emit(
                            DownloadErrorEvent(
                                assetData = assetData,
                                message = "Unable to download content",
                                error = it.toString()
                            )
                        )
                    }
                )
            )
    }

    /**
     * Either path calls onFinish and releases the helper exactly once, unless the scope is
     * cancelled before the launched block runs.
     */
    private fun createHelperCallback(
        onFinish: () -> Unit,
        onPrepared: suspend (DownloadHelper) -> Unit,
        onError: suspend (IOException) -> Unit,
    ) = object : DownloadHelper.Callback {
        override fun onPrepared(helper: DownloadHelper) {
            // The suspend onPrepared needs a coroutine. The helper is released only after it
            // returns, since it reads the helper's tracks and request.
            scope.launch {
                try {
                    onPrepared(helper)
                } finally {
                    onFinish()
                    helper.release()
                }
            }
        }

        override fun onPrepareError(helper: DownloadHelper, e: IOException) {
            Log.e("Dtg", "DownloadHelper preparation error")
            e.printStackTrace()
            // onFinish and release run synchronously here. Only the suspending error emission is
            // launched.
            onFinish()
            helper.release()
            scope.launch { onError.invoke(e) }
        }
    }

    /**
     * Hands the request to the download service in background mode. Any exception while starting
     * it is reported as false instead of being thrown.
     */
    private fun sendAddDownload(downloadRequest: DownloadRequest): Boolean {
        try {
            DownloadService.sendAddDownload(
                context,
                NorvatorDownloadService::class.java,
                downloadRequest,
                /* foreground= */ false
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    suspend fun fetchDrmData(
        helper: DownloadHelper,
        licenseUrl: String,
        assetData: AssetData,
        quality: Int?,
    ): DrmData? {
        // No matching format, or a format with no DRM init data, as in clear content, means there
        // is no license to fetch and null is returned.
        val format = findFormatForQuality(helper, quality) ?: return null

        if (format.drmInitData == null) return null

        return widevineOfflineLicenseFetchUseCase.fetchDrmData(
            licenseUrl,
            format,
            assetData
        )
    }

    suspend fun downloadAsset(
        assetData: AssetData,
        mediaUrl: MediaUrl,
        quality: Int,
        onFinish: () -> Unit,
    ) = try {
        // The catch below covers only exceptions thrown while building or starting preparation.
        // The lambda runs later in the scope. Media without a DRM config or license URL reaches
        // none of the steps inside, so nothing is queued.
        prepareDownload(mediaUrl, assetData, onFinish) { helper ->
            mediaUrl.drm?.let { drm ->
                drm.licenseUrl?.let { licenseUrl ->
                    val drmData = fetchDrmData(
                        helper = helper,
                        licenseUrl = licenseUrl,
                        assetData = assetData,
                        quality = quality
                    )
                    // Track selection follows the DRM fetch, which reads formats from the prepared
                    // helper without depending on its selections.
                    applyTrackSelections(helper, quality)
                    // The request data carries the asset's content id, or its id, as UTF-8, and
                    // copyWithKeySetId attaches the offline key set, or null when no DRM data was
                    // fetched.
                    val downloadRequest = helper.getDownloadRequest(
                        /* data = */ Util.getUtf8Bytes(
                            Assertions.checkNotNull(
                                assetData.contentId ?: assetData.id
                            )
                        )
                    )
                        .copyWithKeySetId(drmData?.keySet)

                    // A service that fails to start has no download to record as QUEUED.
                    if (!sendAddDownload(downloadRequest)) return@let

                    // The row uses the id the helper assigned to the request, so it matches the
                    // ExoPlayer entry that queryDownloads later looks up.
                    saveAsset(
                        id = downloadRequest.id,
                        assetData = assetData,
                        mediaUrl = mediaUrl,
                        drmData = drmData,
                        quality = quality
                    )
                }
            }
        }
    } catch (e: IOException) {
        // Ends the caller's pending state before reporting, as the helper callbacks also do.
        onFinish()
        downloadNotificationEvent.emit(
            DownloadErrorEvent(
                assetData = assetData,
                message = "Unable to download content",
                error = e.toString()
            )
        )
    }

    companion object
}
