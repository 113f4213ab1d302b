/*
 * Supplies DownloadStore objects built from an Application and a DownloadRepository. The two
 * providers are kept unresolved until get(), which reads the Application first, then the
 * repository, and passes both to newInstance for a new store on each call.
 */
package app.download4;

import android.app.Application;

import javax.inject.Provider;

import app.download.db.DownloadRepository;

public final class DownloadStoreFactory implements Provider {
    private final Provider<Application> applicationProvider;

    private final Provider<DownloadRepository> downloadsDaoAccessProvider;

    public DownloadStoreFactory(
            Provider<Application> applicationProvider,
            Provider<DownloadRepository> downloadsDaoAccessProvider) {
        this.applicationProvider = applicationProvider;
        this.downloadsDaoAccessProvider = downloadsDaoAccessProvider;
    }

    public static DownloadStoreFactory create(
            Provider<Application> applicationProvider,
            Provider<DownloadRepository> downloadsDaoAccessProvider) {
        return new DownloadStoreFactory(applicationProvider, downloadsDaoAccessProvider);
    }

    public static DownloadStore newInstance(
            Application application, DownloadRepository downloadsDaoAccess) {
        // newInstance is usable directly when both values are already at hand; it adds nothing
        // beyond the constructor call.
        return new DownloadStore(application, downloadsDaoAccess);
    }

    @Override
    public DownloadStore get() {
        return newInstance(applicationProvider.get(), downloadsDaoAccessProvider.get());
    }
}
