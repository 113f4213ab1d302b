/*
 * Builds a DownloadController from twelve dependencies: ExoPlayer download and rendering pieces, a
 * DRM license fetcher, a coroutine scope, local download and subtitle stores, and event wrappers.
 * create stores one Provider per dependency in a factory. get then resolves all twelve providers
 * and passes the results to newInstance, which only calls the DownloadController constructor.
 * newInstance can also be used directly when the dependencies are already at hand, skipping the
 * providers. Whether two get calls share dependencies depends on what each provider returns, but
 * each call constructs a new controller.
 */
package app.download3;

import android.app.Application;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import app.download.db.DownloadRepository;
import app.download2.DownloadItemFlowWrapper;
import app.download2.DownloadNotifier;
import app.download2.PairFlowWrapper;
import app.download4.DrmLicenseFetcher;
import app.subtitle.SubtitleDownloader;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

/**
 * Implements the raw Provider type, while get narrows its return type to DownloadController;
 * callers holding only the raw type receive Object.
 */
public final class DownloadToGoRepositoryFactory implements Provider {
    /**
     * Each field holds the source for exactly one constructor argument, and none is read until get
     * runs, so building the factory creates no dependency.
     */
    private final Provider<Application> applicationProvider;

    private final Provider<DownloadManager> downloadManagerProvider;

    private final Provider<DownloadNotificationHelper> notificationHelperProvider;

    private final Provider<DefaultRenderersFactory> renderersFactoryProvider;

    private final Provider<DefaultHttpDataSource.Factory> dataSourceFactoryProvider;

    /**
     * Supplies the DrmLicenseFetcher passed as the sixth controller argument.
     */
    private final Provider<DrmLicenseFetcher> widevineOfflineLicenseFetchUseCaseProvider;

    /**
     * The controller gets a shared CoroutineScope only if this provider returns one; this factory
     * does not cache it.
     */
    private final Provider<CoroutineScope> scopeProvider;

    private final Provider<DownloadRepository> downloadsDaoAccessProvider;

    private final Provider<PairFlowWrapper> downloadStateEventProvider;

    private final Provider<SubtitleDownloader> subtitlesDaoAccessProvider;

    private final Provider<DownloadNotifier> notificationResourcesProvider;

    private final Provider<DownloadItemFlowWrapper> downloadNotificationEventProvider;

    /**
     * Parameters keep the same order as the fields, get, create and newInstance; adding a
     * dependency means extending all five lists in that order.
     */
    public DownloadToGoRepositoryFactory(Provider<Application> applicationProvider,
                                         Provider<DownloadManager> downloadManagerProvider,
                                         Provider<DownloadNotificationHelper> notificationHelperProvider,
                                         Provider<DefaultRenderersFactory> renderersFactoryProvider,
                                         Provider<DefaultHttpDataSource.Factory> dataSourceFactoryProvider,
                                         Provider<DrmLicenseFetcher> widevineOfflineLicenseFetchUseCaseProvider,
                                         Provider<CoroutineScope> scopeProvider,
                                         Provider<DownloadRepository> downloadsDaoAccessProvider,
                                         Provider<PairFlowWrapper> downloadStateEventProvider,
                                         Provider<SubtitleDownloader> subtitlesDaoAccessProvider,
                                         Provider<DownloadNotifier> notificationResourcesProvider,
                                         Provider<DownloadItemFlowWrapper> downloadNotificationEventProvider) {
        // Stores the providers without resolving or null-checking them; a null provider fails only
        // later, when get calls it.
        this.applicationProvider = applicationProvider;
        this.downloadManagerProvider = downloadManagerProvider;
        this.notificationHelperProvider = notificationHelperProvider;
        this.renderersFactoryProvider = renderersFactoryProvider;
        this.dataSourceFactoryProvider = dataSourceFactoryProvider;
        this.widevineOfflineLicenseFetchUseCaseProvider = widevineOfflineLicenseFetchUseCaseProvider;
        this.scopeProvider = scopeProvider;
        this.downloadsDaoAccessProvider = downloadsDaoAccessProvider;
        this.downloadStateEventProvider = downloadStateEventProvider;
        this.subtitlesDaoAccessProvider = subtitlesDaoAccessProvider;
        this.notificationResourcesProvider = notificationResourcesProvider;
        this.downloadNotificationEventProvider = downloadNotificationEventProvider;
    }

    @Override
    public DownloadController get() {
        // Calls every provider's get exactly once per invocation, left to right as Java evaluates
        // arguments, so a provider that throws stops construction before any later provider is
        // resolved.
        return newInstance(applicationProvider.get(), downloadManagerProvider.get(), notificationHelperProvider.get(), renderersFactoryProvider.get(), dataSourceFactoryProvider.get(), widevineOfflineLicenseFetchUseCaseProvider.get(), scopeProvider.get(), downloadsDaoAccessProvider.get(), downloadStateEventProvider.get(), subtitlesDaoAccessProvider.get(), notificationResourcesProvider.get(), downloadNotificationEventProvider.get());
    }

    /**
     * Static entry point equivalent to the constructor, returning a factory that has resolved
     * nothing yet.
     */
    public static DownloadToGoRepositoryFactory create(
            Provider<Application> applicationProvider,
            Provider<DownloadManager> downloadManagerProvider,
            Provider<DownloadNotificationHelper> notificationHelperProvider,
            Provider<DefaultRenderersFactory> renderersFactoryProvider,
            Provider<DefaultHttpDataSource.Factory> dataSourceFactoryProvider,
            Provider<DrmLicenseFetcher> widevineOfflineLicenseFetchUseCaseProvider,
            Provider<CoroutineScope> scopeProvider,
            Provider<DownloadRepository> downloadsDaoAccessProvider,
            Provider<PairFlowWrapper> downloadStateEventProvider,
            Provider<SubtitleDownloader> subtitlesDaoAccessProvider,
            Provider<DownloadNotifier> notificationResourcesProvider,
            Provider<DownloadItemFlowWrapper> downloadNotificationEventProvider
    ) {
        return new DownloadToGoRepositoryFactory(applicationProvider, downloadManagerProvider, notificationHelperProvider, renderersFactoryProvider, dataSourceFactoryProvider, widevineOfflineLicenseFetchUseCaseProvider, scopeProvider, downloadsDaoAccessProvider, downloadStateEventProvider, subtitlesDaoAccessProvider, notificationResourcesProvider, downloadNotificationEventProvider);
    }

    /**
     * Builds the controller directly from ready dependencies, with no providers involved; the
     * argument order follows the DownloadController constructor.
     */
    public static DownloadController newInstance(
            Application application,
            DownloadManager downloadManager,
            DownloadNotificationHelper notificationHelper,
            DefaultRenderersFactory renderersFactory,
            DefaultHttpDataSource.Factory dataSourceFactory,
            DrmLicenseFetcher widevineOfflineLicenseFetchUseCase,
            CoroutineScope scope,
            DownloadRepository downloadsDaoAccess,
            PairFlowWrapper downloadStateEvent,
            SubtitleDownloader subtitlesDaoAccess,
            DownloadNotifier notificationResources,
            DownloadItemFlowWrapper downloadNotificationEvent
    ) {
        // Every argument is forwarded unchanged, so this factory adds no defaults, validation or
        // caching.
        return new DownloadController(application, downloadManager, notificationHelper, renderersFactory, dataSourceFactory, widevineOfflineLicenseFetchUseCase, scope, downloadsDaoAccess, downloadStateEvent, subtitlesDaoAccess, notificationResources, downloadNotificationEvent);
    }
}
