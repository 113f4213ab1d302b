/*
 * Supplies FetchDownloadsUseCase objects for injection, each wrapping a DownloadController. get()
 * resolves the controller provider and builds a new use case through newInstance, which callers
 * already holding a controller can also invoke directly.
 */
package app.download4;

import javax.inject.Provider;

import app.download3.DownloadController;

public final class DownloadToGoFactory implements Provider {
    private final Provider<DownloadController> downloadToGoRepositoryProvider;

    public DownloadToGoFactory(Provider<DownloadController> downloadToGoRepositoryProvider) {
        this.downloadToGoRepositoryProvider = downloadToGoRepositoryProvider;
    }

    public static DownloadToGoFactory create(
            Provider<DownloadController> downloadToGoRepositoryProvider) {
        return new DownloadToGoFactory(downloadToGoRepositoryProvider);
    }

    public static FetchDownloadsUseCase newInstance(DownloadController downloadToGoRepository) {
        return new FetchDownloadsUseCase(downloadToGoRepository);
    }

    @Override
    public FetchDownloadsUseCase get() {
        // The provider is asked again at each call, and a use case is never reused.
        return newInstance(downloadToGoRepositoryProvider.get());
    }
}
