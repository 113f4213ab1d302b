package app.download.di

import android.app.Application
import app.download2.BooleanFlowWrapper
import app.download2.DownloadItemFlowWrapper
import app.download2.MapFlowWrapper
import app.download2.PairFlowWrapper
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import tv.norvator.download_to_go.exoplayer.model.DownloadState

/** Builds the offline download objects: ExoPlayer's download manager and cache, and the download events. */
class DownloadModule {
    fun provideDatabaseProvider(app: Application): DatabaseProvider = StandaloneDatabaseProvider(app)

    fun provideSimpleCache(app: Application, databaseProvider: DatabaseProvider): SimpleCache =
        SimpleCache(File(app.filesDir, DOWNLOAD_DIRECTORY), NoOpCacheEvictor(), databaseProvider)

    fun provideHttpDataSourceFactory(): DefaultHttpDataSource.Factory = DefaultHttpDataSource.Factory()

    /** Reads the downloaded media from the cache; nothing is written to it. */
    fun provideCacheDataSourceFactory(
        simpleCache: SimpleCache,
        defaultHttpDataSourceFactory: DefaultHttpDataSource.Factory
    ): CacheDataSource.Factory = CacheDataSource.Factory()
        .setCache(simpleCache)
        .setUpstreamDataSourceFactory(defaultHttpDataSourceFactory)
        .setCacheWriteDataSinkFactory(null)

    fun provideDownloadManager(
        application: Application,
        databaseProvider: DatabaseProvider,
        simpleCache: SimpleCache,
        defaultHttpDataSourceFactory: DefaultHttpDataSource.Factory
    ): DownloadManager = DownloadManager(
        application, databaseProvider, simpleCache, defaultHttpDataSourceFactory, Executors.newFixedThreadPool(DOWNLOAD_THREADS)
    )

    fun provideDownloadNotificationHelper(app: Application): DownloadNotificationHelper =
        DownloadNotificationHelper(app, NorvatorDownloadService.CHANNEL_ID)

    /** Full storage event. */
    fun provideDownloadConfig(): BooleanFlowWrapper = BooleanFlowWrapper(MutableStateFlow(false))

    /** Download error events. */
    fun provideDownloadHelper(): DownloadItemFlowWrapper = DownloadItemFlowWrapper(MutableSharedFlow())

    /** Download progress in percent by download id. */
    fun provideDownloadOptions(): MapFlowWrapper = MapFlowWrapper(MutableStateFlow(emptyMap()))

    /** Download state changes by download id; it starts with no download's id. */
    fun provideDownloadSettings(): PairFlowWrapper = PairFlowWrapper(MutableStateFlow("" to DownloadState.QUEUED))

    private companion object {
        const val DOWNLOAD_DIRECTORY = "downloads"
        const val DOWNLOAD_THREADS = 6
    }
}
