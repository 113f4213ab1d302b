/*
 * Removal of a download has two steps: a remove command to the download service for its media,
 * then deletion of its rows through the repository. removeDownloads runs these steps for each id
 * in list order.
 */
package app.download4

import android.app.Application
import android.content.Context
import app.download.db.DownloadRepository
import com.google.android.exoplayer2.offline.DownloadService
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

/** Removes downloads: their media from the download service and their rows from the downloads database. */
class DownloadStore(application: Application, private val downloadsDaoAccess: DownloadRepository) {

    /**
     * Resolved on first use, so the application context is read only when the first removal is
     * sent.
     */
    private val context: Context by lazy { application.applicationContext }

    suspend fun removeDownload(downloadId: String) {
        DownloadService.sendRemoveDownload(context, NorvatorDownloadService::class.java, downloadId, false)
        // The service command is an intent that the service handles on its own, so the rows can be
        // gone before the media is.
        downloadsDaoAccess.removeDownload(downloadId)
    }

    suspend fun removeDownloads(ids: List<String>) {
        ids.forEach { removeDownload(it) }
    }
}
