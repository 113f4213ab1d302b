/*
 * Both methods send the download service a set-stop-reason command with a nonzero reason.
 * ExoPlayer holds back any download whose stop reason is not zero until that reason is cleared.
 */
package app.download4

import android.app.Application
import android.content.Context
import com.google.android.exoplayer2.offline.DownloadService
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

/** Pauses downloads by giving them a stop reason; DownloadServiceController clears it again. */
class PauseDownloadUseCase(application: Application) {

    private val context: Context by lazy { application.applicationContext }

    fun pause(downloadId: String) {
        DownloadService.sendSetStopReason(context, NorvatorDownloadService::class.java, downloadId, STOP_REASON_PAUSED, false)
    }

    fun pauseDownloads() {
        // A null id sets the stop reason on every download the service holds.
        DownloadService.sendSetStopReason(context, NorvatorDownloadService::class.java, null, STOP_REASON_PAUSED, false)
    }

    private companion object {
        /**
         * Any value other than 0 (ExoPlayer's STOP_REASON_NONE) stops a download.
         */
        const val STOP_REASON_PAUSED = 1
    }
}
