/*
 * Room queries on the downloads table that the repository runs: lookups by download_id, full-table
 * reads, single-column updates, deletes and inserts. Updates and deletes that match no row change
 * nothing and return no result.
 */
package app.download.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.download.entity.DownloadEntity
import app.download.entity.DownloadRecord
import app.download.entity.DownloadStateRow

@Dao
interface DownloadDao {
    /**
     * Returns null when no row has this download_id.
     */
    @Query("SELECT * from downloads WHERE download_id = :id")
    suspend fun getDownload(id: String): DownloadEntity?

    @Transaction
    @Query("SELECT * from downloads")
    suspend fun getAllDownloads(): List<DownloadEntity>

    @Query("UPDATE downloads SET bytes_downloaded=:bytesDownloaded WHERE download_id = :id")
    fun updateBytesDownloaded(id: String, bytesDownloaded: Long)

    /**
     * Matches the id column, not download_id, so callers must pass the value stored there; the
     * repository passes the id after appendUserId.
     */
    @Query("UPDATE downloads SET marker=:marker WHERE id = :id")
    fun updateMarker(marker: Long, id: String)

    @Query("UPDATE downloads SET state=:state WHERE download_id = :id")
    fun updateState(id: String, state: Int)

    @Query("DELETE FROM downloads WHERE download_id = :id")
    fun removeDownload(id: String)

    /**
     * With ABORT, inserting a record whose key already exists fails with a constraint error and
     * keeps the existing row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertDownload(data: DownloadRecord)

    /**
     * Writes all three key columns in one statement; a null playback duration is stored as NULL.
     */
    @Query("UPDATE downloads SET expiration_timestamp=:expirationTimestamp, key_set=:keySet, playback_expiration_in_sec=:playbackDurationInSec WHERE download_id = :id")
    fun updateKeys(keySet: ByteArray, expirationTimestamp: Long, playbackDurationInSec: Long?, id: String)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertDownloadState(data: DownloadStateRow)
}
