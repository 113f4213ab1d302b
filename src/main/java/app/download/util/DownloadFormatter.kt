/*
 * Builds display text for a download: a byte count scaled by powers of 1000 with a unit letter,
 * and a summary of title, duration and size. describeDownload calls bytesDownloadedString for its
 * size part, but only when bytesDownloaded is above zero.
 */
package app.download.util

import app.di3.TranslationService
import app.ui.imageoverlay.durationString
import java.text.StringCharacterIterator
import java.util.concurrent.TimeUnit
import tv.norvator.download_to_go.exoplayer.model.DownloadItem

private const val BYTE_DIVIDER = 1_000
private const val BYTE_RANGE_ITERATOR = "_kMGTPE"

fun DownloadItem.bytesDownloadedString(): String {
    // A null count yields an empty string rather than "0B".
    var bytes = bytesDownloaded?.toFloat() ?: return ""
    // Below 1000 in magnitude the Float is printed as is, so 512 bytes gives "512.0B".
    return if (-BYTE_DIVIDER < bytes && bytes < BYTE_DIVIDER) {
        "$bytes" + "B"
    } else {
        // scale by powers of 1000 and pick the matching unit prefix
        val ci = StringCharacterIterator(BYTE_RANGE_ITERATOR)
        // The iterator starts on '_' and each division advances one letter: 1_500_000 becomes 1500
        // (k), then 1.5 (M), giving "1.50MB".
        while (bytes <= -BYTE_DIVIDER || bytes >= BYTE_DIVIDER) {
            bytes /= BYTE_DIVIDER
            ci.next()
        }

        "%.2f".format(bytes) + ci.current() + "B"
    }
}

fun DownloadItem.describeDownload(translator: TranslationService): String {
    val stringBuilder = StringBuilder()
    assetData.title?.let {
        stringBuilder.append("$it ")
    }

    val hasDownloadedSize = (bytesDownloaded ?: 0L) > 0

    // The value is in milliseconds and is divided by 1000 before formatting; zero or negative
    // skips the duration.
    val durationSecs = assetData.durationMs.takeIf { l -> l > 0 }
    durationSecs?.let { duration ->
        stringBuilder.append(durationString(translator, duration / TimeUnit.SECONDS.toMillis(1)))
        // The comma is added only when a size follows, so no trailing separator appears.
        if (hasDownloadedSize) {
            stringBuilder.append(", ")
        }
    }

    if (hasDownloadedSize) {
        stringBuilder.append(bytesDownloadedString())
    }

    return stringBuilder.toString()
}
