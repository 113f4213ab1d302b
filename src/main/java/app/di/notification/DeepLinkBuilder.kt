/*
 * Builds deep-link Uris that carry only the configured scheme and one query parameter, either a
 * reminder channel name or a download id.
 */
package app.di.notification

import android.net.Uri

class DeepLinkBuilder(private val deepLinkScheme: String) {
    fun buildReminderUri(channelName: String): Uri = Uri.Builder()
            .scheme(deepLinkScheme)
            .appendQueryParameter("reminder_channel_name", channelName)
            .build()

    fun buildDownloadUri(downloadId: String): Uri = Uri.Builder()
            .scheme(deepLinkScheme)
            .appendQueryParameter("download_id", downloadId)
            .build()
}
