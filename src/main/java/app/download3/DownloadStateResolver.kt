package app.download3

import com.google.android.exoplayer2.offline.Download
import tv.norvator.download_to_go.exoplayer.model.DownloadState

/**
 * The app's state of a download from ExoPlayer's [requestedState]: an unfinished download shows
 * NETWORK_ERROR without connection and WIFI_ONLY_ERROR when it would go over cellular.
 */
fun resolveState(requestedState: Int, connectedToWifi: Boolean, downloadOverCellular: Boolean): DownloadState =
    when (requestedState) {
        Download.STATE_COMPLETED -> DownloadState.COMPLETED
        Download.STATE_FAILED -> DownloadState.FAILED
        else -> when {
            !connectedToWifi -> DownloadState.NETWORK_ERROR
            downloadOverCellular -> DownloadState.WIFI_ONLY_ERROR
            requestedState == Download.STATE_STOPPED -> DownloadState.PAUSED
            requestedState == Download.STATE_DOWNLOADING -> DownloadState.DOWNLOADING
            else -> DownloadState.QUEUED
        }
    }
