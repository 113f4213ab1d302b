package app.subtitle

import app.download2.DownloadNotifier
import app.download.entity.DownloadStateRow
import app.norvator.tv.norvator.model.account.UserDataProvider
import app.download.util.transaction
import tv.norvator.download_to_go.database.DownloadsDatabase

/**
 * Stores a subtitle in the downloads database, keyed by the download id combined with the current user's id.
 */
class DatabaseSubtitleDownloader(
    private val database: DownloadsDatabase,
    private val userDataProvider: UserDataProvider,
    private val provider: DownloadNotifier
) : SubtitleDownloader {

    /**
     * Prefers the user GUID and falls back to the account id only when the GUID is null.
     */
    private fun userId() = userDataProvider.userGUID ?: userDataProvider.userAccountId

    override suspend fun download(url: String, language: String, subtitle: ByteArray, downloadId: String) {
        transaction(database, provider) {
            // The row key is downloadId with the user id appended, e.g. "d1" + "u7" = "d1u7", so
            // each user's rows stay separate.
            database.downloadDao().insertDownloadState(
                DownloadStateRow(url, downloadId + userId(), language, subtitle)
            )
        }
    }

}
