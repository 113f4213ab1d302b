/*
 * Runs ExoPlayer's download service for the app. onCreate injects the fields before the base class
 * starts, because the base then calls getDownloadManager, which attaches a StateListener. Each
 * foreground notification update publishes per-download percentages, stores the bytes downloaded,
 * and checks free storage, pausing downloads when it runs short. The listener writes each state
 * change back to the controller and posts a notification when a download completes or fails.
 */
package tv.norvator.download_to_go.exoplayer

import android.app.Notification
import app.download2.BooleanFlowWrapper
import app.download2.DownloadNotifier
import app.download2.DownloadServiceInjector
import app.download2.MapFlowWrapper
import app.download3.DownloadController
import app.download3.resolveState
import app.download4.PauseDownloadUseCase
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.scheduler.Scheduler
import com.google.android.exoplayer2.util.NotificationUtil
import kotlinx.coroutines.CoroutineScope
import nl.wellaria.vlaanderen.R
import tv.norvator.download_to_go.exoplayer.model.DownloadItemUtils

/** ExoPlayer's download service of the app; the application injects its fields (DownloadServiceInjector). */
class NorvatorDownloadService : DownloadService(
    FOREGROUND_NOTIFICATION_ID,
    DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    CHANNEL_ID,
    R.string.exo_download_notification_channel_name,
    0
) {
    /**
     * Set by DownloadServiceInjector in onCreate; reading one before that throws.
     */
    lateinit var downloadProgressEvent: MapFlowWrapper
    lateinit var downloadFullStorageEvent: BooleanFlowWrapper
    lateinit var downloadToGoRepository: DownloadController
    lateinit var notificationResources: DownloadNotifier
    lateinit var pauseDownloadUseCase: PauseDownloadUseCase
    lateinit var scope: CoroutineScope

    override fun onCreate() {
        // Must come before super.onCreate, whose call to getDownloadManager reads
        // downloadToGoRepository.
        DownloadServiceInjector.injectDownloadService(applicationContext, this)
        super.onCreate()
    }

    // DownloadService asks once per process, so the listener is added once.
    override fun getDownloadManager(): DownloadManager =
        downloadToGoRepository.downloadManager.apply { addListener(StateListener()) }

    override fun getScheduler(): Scheduler? = null

    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification {
        // Percent per request id, truncated: 42.9 becomes 42. An unknown percentage, which
        // ExoPlayer reports as -1, stays -1.
        downloadProgressEvent.value = downloads.associate { it.request.id to it.percentDownloaded.toInt() }
        downloads.forEach { downloadToGoRepository.updateDownloadProgress(it.request.id, it.bytesDownloaded) }
        downloadFullStorageEvent.value = !downloadToGoRepository.hasEnoughStorage()
        // The flag is set on every update, so it clears again once storage is sufficient; pausing
        // happens only while it is true.
        if (downloadFullStorageEvent.value) pauseDownloadUseCase.pauseDownloads()
        return downloadToGoRepository.notificationHelper.buildProgressNotification(
            this, R.drawable.ic_stat_notification, null, null, downloads, notMetRequirements
        )
    }

    /** Keeps the stored state in step with ExoPlayer's and notifies finished and failed downloads. */
    private inner class StateListener : DownloadManager.Listener {
        /**
         * Read when the listener is built inside getDownloadManager, after injection, so these
         * fields are already set.
         */
        private val context = applicationContext
        private val notifier = notificationResources
        private val controller = downloadToGoRepository

        override fun onDownloadChanged(downloadManager: DownloadManager, download: Download, finalException: Exception?) {
            val id = download.request.id
            // Every change is stored, with connectivity and whether downloading is allowed feeding
            // into the resolved state.
            controller.setDownloadState(id, resolveState(download.state, notifier.isConnected(), notifier.isDownloadAllowed()))
            // Only a finished or failed download goes on to a notification.
            if (download.state != Download.STATE_COMPLETED && download.state != Download.STATE_FAILED) return
            controller.loadDownload(id) { item ->
                val title = DownloadItemUtils.getTitle(item)
                val intent = notifier.createPendingIntent(context, id)
                val notification = if (download.state == Download.STATE_COMPLETED) {
                    // A completed download is also announced to the notifier before its
                    // notification is built.
                    notifier.notifyDownloadAdded(item)
                    controller.notificationHelper.buildDownloadCompletedNotification(
                        context, R.drawable.ic_stat_notification, intent, notifier.formatTitle(title)
                    )
                } else {
                    controller.notificationHelper.buildDownloadFailedNotification(
                        context, R.drawable.ic_stat_notification, intent, title
                    )
                }
                NotificationUtil.setNotification(context, notifier.getNotificationId(), notification)
            }
        }

        override fun onDownloadRemoved(downloadManager: DownloadManager, download: Download) {
            // The stored item is loaded so the notifier can report which download was removed.
            controller.loadDownload(download.request.id) { notifier.notifyDownloadRemoved(it) }
        }
    }

    companion object {
        const val CHANNEL_ID = "download_channel"
        private const val FOREGROUND_NOTIFICATION_ID = 1
    }
}
