/*
 * Implements the repository on top of the Room DAO, and runs every operation inside the
 * transaction helper with the database and the notifier. Reads turn DAO rows into Result values
 * through the util converters, and writes pass ids or DownloadItem fields to the DAO. The
 * DownloadIdResolver links the data to the current user: it filters the per-user read, is handed
 * to the record conversion on insert, and rewrites marker ids.
 */
package app.download.db

import app.download.util.toDownloadListResult
import app.download.util.toDownloadRecord
import app.download.util.toDownloadResult
import app.download.util.transaction
import app.download2.DownloadIdResolver
import app.download2.DownloadNotifier
import app.norvator.tv.norvator.model.tvapi.Result
import tv.norvator.download_to_go.database.DownloadsDatabase
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadState

class DownloadRepositoryImpl(
    private val database: DownloadsDatabase,
    private val downloadIdProvider: DownloadIdResolver,
    private val provider: DownloadNotifier,
) : DownloadRepository {
    override suspend fun getDownload(id: String): app.norvator.tv.norvator.model.tvapi.Result<DownloadItem> =
        transaction(database, provider) {
            database.downloadDao().getDownload(id).toDownloadResult()
        }

    /**
     * Loads every row and filters them in memory, calling resolveUserId once per row; rows whose
     * download.userId differs are dropped before conversion.
     */
    override suspend fun getDownloadsByProvider(): app.norvator.tv.norvator.model.tvapi.Result<List<DownloadItem>> =
        transaction(database, provider) {
            database.downloadDao().getAllDownloads().filter {
                it.download.userId == downloadIdProvider.resolveUserId()
            }.toDownloadListResult()
        }

    override suspend fun updateBytesDownloaded(id: String, bytesDownloaded: Long) {
        transaction(database, provider) {
            database.downloadDao().updateBytesDownloaded(id, bytesDownloaded)
        }
    }

    override suspend fun updateKeys(keySet: ByteArray, expirationTimestamp: Long, playbackDurationInSec: Long?, id: String) {
        transaction(database, provider) {
            database.downloadDao().updateKeys(keySet, expirationTimestamp, playbackDurationInSec, id)
        }
    }

    /**
     * appendUserId builds the value matched against the id column, while the other updates match
     * download_id using the id as given.
     */
    override suspend fun updateMarker(marker: Long, id: String) {
        transaction(database, provider) {
            database.downloadDao().updateMarker(marker, downloadIdProvider.appendUserId(id))
        }
    }

    override suspend fun getAllDownloads(): app.norvator.tv.norvator.model.tvapi.Result<List<DownloadItem>> =
        transaction(database, provider) {
            database.downloadDao().getAllDownloads().toDownloadListResult()
        }

    override suspend fun removeDownload(id: String) {
        transaction(database, provider) {
            database.downloadDao().removeDownload(id)
        }
    }

    override suspend fun updateState(id: String, state: DownloadState) {
        transaction(database, provider) {
            // Stores the integer code held in state.state.
            database.downloadDao().updateState(id, state.state)
        }
    }

    override suspend fun insertDownload(download: DownloadItem) {
        transaction(database, provider) {
            // The resolver is passed to the conversion that builds the stored record; since the
            // DAO insert aborts on conflict, inserting a key that already exists fails.
            database.downloadDao().insertDownload(download.toDownloadRecord(downloadIdProvider))
        }
    }
}
