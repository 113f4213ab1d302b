package app.download4

import app.download3.DownloadController
import tv.norvator.download_to_go.exoplayer.model.DownloadProgress
import tv.norvator.download_to_go.exoplayer.model.DownloadState2

/** Lists the current user's downloads, with their progress, from the download controller. */
class FetchDownloadsUseCase(private val downloadController: DownloadController) {

    /** Whether the last listing held any download. */
    @Volatile
    private var hasDownloads = false

    suspend fun fetch(): List<DownloadProgress> =
        downloadController.queryDownloads().also { hasDownloads = it.isNotEmpty() }

    suspend fun fetchDownloadStates(): List<DownloadState2> = fetch().map { it.item }

    suspend fun fetchDownloads(): List<DownloadState2> = fetchDownloadStates()

    fun hasItems(): Boolean = hasDownloads
}
