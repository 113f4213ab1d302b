package app.download2

import android.app.PendingIntent
import android.content.Context
import app.norvator.tv.norvator.model.tvapi.Result
import tv.norvator.download_to_go.exoplayer.model.DownloadItem

/**
 * Provides download managers with the attributes needed to build the notification
 */
interface DownloadNotifier {

    /**
     * Notification channel id used for download notifications.
     */
    fun getChannelId(): String

    /**
     * Pending intent attached to the download notification for the given channel.
     */
    fun createPendingIntent(context: Context, channelName: String): PendingIntent

    /**
     * Notification id
     */
    fun getNotificationId(): Int

    /**
     * If download states are valid for downloading
     */
    fun isDownloadAllowed(): Boolean

    /**
     *  If the platform is connected
     */
    fun isConnected(): Boolean

    /**
     * Download metadata is formatted here
     */
    fun formatTitle(downloadTitle: String): String

    /**
     * Notification download is already added
     */
    fun notifyDownloadAdded(download: DownloadItem)

    /**
     * Notification download removed
     */
    fun notifyDownloadRemoved(download: DownloadItem)

    /**
     * Maps throwable to TVAPI error Result
     */
    fun <T> toErrorResult(throwable: Throwable): Result<T>
}
