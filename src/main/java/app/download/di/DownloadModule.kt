/*
 * Builds the objects for offline playback. The database provider and the SimpleCache in the app's
 * files directory back the DownloadManager, which fetches over HTTP on its own thread pool. A
 * CacheDataSource factory reads from that same cache for the ExoPlayer built here. The remaining
 * methods create the flows through which the download code reports storage, error, progress and
 * state events.
 */
package app.download.di

import android.app.Application
import app.download2.BooleanFlowWrapper
import app.download2.DownloadNotifier
import app.download2.NorvatorBandwidthMeter
import app.download2.DownloadItemFlowWrapper
import app.download2.MapFlowWrapper
import app.download2.PairFlowWrapper
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.analytics.AnalyticsCollector
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.DownloadNotificationHelper
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import download.DefaultMediaUrlRepository
import download.DownloadApi
import download.MediaParametersFactory
import download.MediaUrlRepository
import java.io.File
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import tv.norvator.download_to_go.exoplayer.model.DownloadState

/** Builds the offline download objects: ExoPlayer's download manager and cache, and the download events. */
class DownloadModule {
    /**
     * Stores the download and cache index data that the cache and the DownloadManager share.
     */
    fun provideDatabaseProvider(app: Application): DatabaseProvider = StandaloneDatabaseProvider(app)

    /**
     * NoOpCacheEvictor never removes content, so downloaded media stays until it is deleted
     * explicitly.
     */
    fun provideSimpleCache(app: Application, databaseProvider: DatabaseProvider): SimpleCache =
        SimpleCache(File(app.filesDir, DOWNLOAD_DIRECTORY), NoOpCacheEvictor(), databaseProvider)

    /**
     * The HTTP source that the DownloadManager uses to fetch media and that the cache factory uses
     * as its upstream.
     */
    fun provideHttpDataSourceFactory(): DefaultHttpDataSource.Factory = DefaultHttpDataSource.Factory()

    /** Reads the downloaded media from the cache; nothing is written to it. */
    fun provideCacheDataSourceFactory(
        simpleCache: SimpleCache,
        defaultHttpDataSourceFactory: DefaultHttpDataSource.Factory
    ): CacheDataSource.Factory = CacheDataSource.Factory()
        .setCache(simpleCache)
        .setUpstreamDataSourceFactory(defaultHttpDataSourceFactory)
        .setCacheWriteDataSinkFactory(null)

    /**
     * The DownloadManager fetches through the shared cache on a fixed pool of DOWNLOAD_THREADS
     * threads.
     */
    fun provideDownloadManager(
        application: Application,
        databaseProvider: DatabaseProvider,
        simpleCache: SimpleCache,
        defaultHttpDataSourceFactory: DefaultHttpDataSource.Factory
    ): DownloadManager = DownloadManager(
        application, databaseProvider, simpleCache, defaultHttpDataSourceFactory, Executors.newFixedThreadPool(DOWNLOAD_THREADS)
    )

    /**
     * Download notifications go to the channel named by NorvatorDownloadService.
     */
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

    /** The media URLs of downloads, asked from the TV API. */
    fun provideDownloadTaskManager(
        downloadApi: DownloadApi,
        mediaParametersFactory: MediaParametersFactory,
        notifier: DownloadNotifier
    ): MediaUrlRepository = DefaultMediaUrlRepository(downloadApi, mediaParametersFactory, notifier)

    /** The player of downloaded media: it reads from the download cache only. */
    fun provideExoPlayer(
        app: Application,
        renderersFactory: DefaultRenderersFactory,
        defaultTrackSelector: DefaultTrackSelector,
        bandwidthMeter: NorvatorBandwidthMeter,
        readOnlyDataSourceFactory: CacheDataSource.Factory,
        loadControl: LoadControl,
        analyticsCollector: AnalyticsCollector
    ): ExoPlayer = ExoPlayer.Builder(app, renderersFactory)
        .setTrackSelector(defaultTrackSelector)
        .setBandwidthMeter(bandwidthMeter)
        .setMediaSourceFactory(DefaultMediaSourceFactory(readOnlyDataSourceFactory))
        .setLoadControl(loadControl)
        .setAnalyticsCollector(analyticsCollector)
        .build()

    private companion object {
        // The cache lives in filesDir/downloads.
        const val DOWNLOAD_DIRECTORY = "downloads"
        // The number of threads in the DownloadManager's fixed pool.
        const val DOWNLOAD_THREADS = 6
    }
}
