package tv.norvator.download_to_go.exoplayer.model

import android.graphics.Color
import com.google.android.exoplayer2.offline.Download
import nl.wellaria.vlaanderen.R

/**
 * The state of a download as the app shows it. [state] is the value stored in the downloads
 * database: ExoPlayer's [Download] state where one matches, and values of the app's own (from 10)
 * for the states ExoPlayer does not know. [icon] is the icon font glyph, [size] and [sizeSmall]
 * are dimension resources (sizeSmall while a progress ring is drawn around the icon), [color] an
 * optional colour of the state's own.
 */
enum class DownloadState(
    val state: Int,
    val icon: String,
    val size: Int = R.dimen.downloadItemProgressIconSize,
    val sizeSmall: Int = R.dimen.downloadInnerIconSize,
    val color: Int? = null,
) {
    QUEUED(Download.STATE_QUEUED, "e94c"),
    STOPPED(Download.STATE_STOPPED, "e94d"),
    DOWNLOADING(Download.STATE_DOWNLOADING, "e94c"),
    COMPLETED(Download.STATE_COMPLETED, "e919"),
    FAILED(Download.STATE_FAILED, "e9a1", color = Color.RED),
    PAUSED(10, "e94d"),
    EXPIRED(11, "e9a1"),
    NETWORK_ERROR(12, "e9a1", color = Color.RED),
    WIFI_ONLY_ERROR(13, "e9a1", color = Color.RED);

    companion object {
        /** The state stored as [state], or null for null or an unknown value. */
        fun fromState(state: Int?): DownloadState? = values().firstOrNull { it.state == state }
    }
}
