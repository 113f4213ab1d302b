/*
 * The download store that the rest of the code uses. Reads return DownloadItem values wrapped in
 * Result, and writes return nothing. Every method suspends, so callers must run it from a
 * coroutine.
 */
package app.download.db

import app.norvator.tv.norvator.model.tvapi.Result
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadState

interface DownloadRepository {
    suspend fun getDownload(id: String): Result<DownloadItem>

    /**
     * Returns downloads which belong to the user given by [app.download2.DownloadIdResolver.resolveUserId]
     */
    suspend fun getDownloadsByProvider(): Result<List<DownloadItem>>

    suspend fun updateBytesDownloaded(id: String, bytesDownloaded: Long)

    suspend fun updateKeys(
        keySet: ByteArray,
        expirationTimestamp: Long,
        playbackDurationInSec: Long?,
        id: String,
    )

    /**
     * The implementation combines this id with the user id before matching it, which the other
     * updates do not do.
     */
    suspend fun updateMarker(marker: Long, id: String)

    /**
     * Returns downloads from all users
     */
    suspend fun getAllDownloads(): Result<List<DownloadItem>>

    suspend fun removeDownload(id: String)

    suspend fun updateState(id: String, state: DownloadState)

    suspend fun insertDownload(download: DownloadItem)
}
