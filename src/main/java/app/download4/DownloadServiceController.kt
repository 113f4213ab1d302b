/*
 * Sends stop-reason commands to NorvatorDownloadService through DownloadService static helpers,
 * using a lazily resolved application context.
 */
package app.download4

import android.app.Application
import android.content.Context
import com.google.android.exoplayer2.offline.DownloadService
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

class DownloadServiceController(application:Application) {

    private val context: Context by lazy {
        application.applicationContext
    }

    fun stopDownloadService() {
        // A null content id targets all downloads; false avoids starting the service in the
        // foreground.
        DownloadService.sendSetStopReason(
            context,
            NorvatorDownloadService::class.java,
            null,
            0,
            false
        )
    }

    fun stopDownload(downloadId: String) {
        DownloadService.sendSetStopReason(
            context,
            NorvatorDownloadService::class.java,
            downloadId,
            0,
            false
        )
    }

}
