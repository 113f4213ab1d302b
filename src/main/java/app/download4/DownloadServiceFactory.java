/*
 * Produces DownloadDrmCoordinator objects for injection. Four providers, for the download
 * controller, the download repository, the media URL repository and a coroutine scope, are held
 * until get(), which resolves them and passes the values through newInstance to the coordinator's
 * constructor. newInstance stays public and static, so a caller with all four values in hand can
 * build a coordinator without the providers.
 */
package app.download4;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import app.download.db.DownloadRepository;

import app.download3.DownloadController;

import download.MediaUrlRepository;

/**
 * Builds DownloadDrmCoordinator from a DownloadController, a DownloadRepository, a
 * MediaUrlRepository and a StateFlow supplied as its scope.
 */
public final class DownloadServiceFactory implements Provider {
    private final Provider<DownloadController> downloadToGoRepositoryProvider;

    private final Provider<DownloadRepository> downloadsDaoAccessProvider;

    private final Provider<MediaUrlRepository> downloadTransactionProvider;

    private final Provider<CoroutineScope> scopeProvider;

    public DownloadServiceFactory(
            Provider<DownloadController> downloadToGoRepositoryProvider,
            Provider<DownloadRepository> downloadsDaoAccessProvider,
            Provider<MediaUrlRepository> downloadTransactionProvider,
            Provider<CoroutineScope> scopeProvider) {
        // Storing the providers without calling them defers all resolution to get(); building the
        // factory resolves nothing, so a provider that is not yet ready is not touched until first
        // use.
        this.downloadToGoRepositoryProvider = downloadToGoRepositoryProvider;
        this.downloadsDaoAccessProvider = downloadsDaoAccessProvider;
        this.downloadTransactionProvider = downloadTransactionProvider;
        this.scopeProvider = scopeProvider;
    }

    public static DownloadServiceFactory create(
            Provider<DownloadController> downloadToGoRepositoryProvider,
            Provider<DownloadRepository> downloadsDaoAccessProvider,
            Provider<MediaUrlRepository> downloadTransactionProvider,
            Provider<CoroutineScope> scopeProvider) {
        return new DownloadServiceFactory(
                downloadToGoRepositoryProvider,
                downloadsDaoAccessProvider,
                downloadTransactionProvider,
                scopeProvider);
    }

    public static DownloadDrmCoordinator newInstance(
            DownloadController downloadToGoRepository,
            DownloadRepository downloadsDaoAccess,
            MediaUrlRepository downloadTransaction,
            CoroutineScope scope) {
        // Arguments reach the coordinator in this fixed order: controller, repository, media URL
        // repository, scope.
        return new DownloadDrmCoordinator(
                downloadToGoRepository, downloadsDaoAccess, downloadTransaction, scope);
    }

    /**
     * Every call asks all four providers again and returns a new coordinator. The StateFlow it gets is
     * whatever scopeProvider returns at that call.
     */
    @Override
    public DownloadDrmCoordinator get() {
        // Providers are resolved left to right; an exception from any of them leaves no
        // coordinator built.
        return newInstance(
                downloadToGoRepositoryProvider.get(),
                downloadsDaoAccessProvider.get(),
                downloadTransactionProvider.get(),
                scopeProvider.get());
    }
}
