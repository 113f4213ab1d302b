/*
 * Builds DownloadManager2 from a DownloadController, a MediaUrlRepository and a
 * DownloadItemFlowWrapper. The three providers are stored at construction, through either the
 * constructor or the static create, and are not read until get(), which resolves each one and
 * forwards the results to newInstance. newInstance can also be called directly by code that
 * already holds the three dependencies.
 */
package app.download4;

import javax.inject.Provider;

import app.download2.DownloadItemFlowWrapper;

import app.download3.DownloadController;

import download.MediaUrlRepository;

public final class DownloadManagerFactory implements Provider {
    private final Provider<DownloadController> downloadToGoRepositoryProvider;

    private final Provider<MediaUrlRepository> downloadTransactionProvider;

    private final Provider<DownloadItemFlowWrapper> downloadNotificationEventProvider;

    public DownloadManagerFactory(
            Provider<DownloadController> downloadToGoRepositoryProvider,
            Provider<MediaUrlRepository> downloadTransactionProvider,
            Provider<DownloadItemFlowWrapper> downloadNotificationEventProvider) {
        this.downloadToGoRepositoryProvider = downloadToGoRepositoryProvider;
        this.downloadTransactionProvider = downloadTransactionProvider;
        this.downloadNotificationEventProvider = downloadNotificationEventProvider;
    }

    public static DownloadManagerFactory create(
            Provider<DownloadController> downloadToGoRepositoryProvider,
            Provider<MediaUrlRepository> downloadTransactionProvider,
            Provider<DownloadItemFlowWrapper> downloadNotificationEventProvider) {
        return new DownloadManagerFactory(
                downloadToGoRepositoryProvider,
                downloadTransactionProvider,
                downloadNotificationEventProvider);
    }

    public static DownloadManager2 newInstance(
            DownloadController downloadToGoRepository,
            MediaUrlRepository downloadTransaction,
            DownloadItemFlowWrapper downloadNotificationEvent) {
        // Argument order follows the DownloadManager2 constructor: controller, media URL
        // repository, then item flow wrapper.
        return new DownloadManager2(
                downloadToGoRepository, downloadTransaction, downloadNotificationEvent);
    }

    @Override
    public DownloadManager2 get() {
        // Providers are read left to right, controller first, and a new DownloadManager2 is built
        // on each call; if any provider throws, newInstance is never reached and no manager is
        // created.
        return newInstance(
                downloadToGoRepositoryProvider.get(),
                downloadTransactionProvider.get(),
                downloadNotificationEventProvider.get());
    }
}
