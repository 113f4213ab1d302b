/*
 * Creates the downloads database and the two stores built on it: one for subtitles and one for
 * download records. Both stores take the shared DownloadNotifier, so the same database instance
 * and notifier must be passed to each.
 */
package app.download.di

import android.app.Application
import app.download.db.DownloadRepository
import app.download.db.DownloadRepositoryImpl
import app.download2.DownloadIdResolver
import app.download2.DownloadNotifier
import app.norvator.tv.norvator.model.account.UserDataProvider
import app.subtitle.DatabaseSubtitleDownloader
import app.subtitle.SubtitleDownloader
import tv.norvator.download_to_go.database.DownloadsDatabase

/** Builds the downloads database and what stores downloads and their subtitles in it. */
class DownloadsDataModule {
    /**
     * DownloadsDataModule.create builds the database from the application context.
     */
    fun provideDownloadsDatabase(app: Application): DownloadsDatabase = DownloadsDatabase.create(app)

    /**
     * Returns the subtitle store, which also needs the user data provider.
     */
    fun provideDownloadRepository(
        database: DownloadsDatabase,
        userDataProvider: UserDataProvider,
        notifier: DownloadNotifier,
    ): SubtitleDownloader = DatabaseSubtitleDownloader(database, userDataProvider, notifier)

    /**
     * Returns the download store, which uses downloadIdResolver to work out download ids.
     */
    fun provideDownloadStorage(
        database: DownloadsDatabase,
        downloadIdResolver: DownloadIdResolver,
        notifier: DownloadNotifier,
    ): DownloadRepository = DownloadRepositoryImpl(database, downloadIdResolver, notifier)
}
