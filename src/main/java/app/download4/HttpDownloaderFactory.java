/*
 * Supplies DrmLicenseFetcher objects built from ExoPlayer's DefaultHttpDataSource.Factory and a
 * DownloadItemFlowWrapper. The two providers are held until get(), which resolves them in order
 * and passes the values to newInstance, yielding a new fetcher on every call.
 */
package app.download4;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import javax.inject.Provider;

import app.download2.DownloadItemFlowWrapper;

public final class HttpDownloaderFactory implements Provider {
    /**
     * Holds a provider of the data source factory, not of a data source; the fetcher receives the
     * factory itself.
     */
    private final Provider<DefaultHttpDataSource.Factory> httpDataSourceFactoryProvider;

    private final Provider<DownloadItemFlowWrapper> downloadNotificationEventProvider;

    public HttpDownloaderFactory(
            Provider<DefaultHttpDataSource.Factory> httpDataSourceFactoryProvider,
            Provider<DownloadItemFlowWrapper> downloadNotificationEventProvider) {
        this.httpDataSourceFactoryProvider = httpDataSourceFactoryProvider;
        this.downloadNotificationEventProvider = downloadNotificationEventProvider;
    }

    public static HttpDownloaderFactory create(
            Provider<DefaultHttpDataSource.Factory> httpDataSourceFactoryProvider,
            Provider<DownloadItemFlowWrapper> downloadNotificationEventProvider) {
        return new HttpDownloaderFactory(httpDataSourceFactoryProvider, downloadNotificationEventProvider);
    }

    public static DrmLicenseFetcher newInstance(DefaultHttpDataSource.Factory httpDataSourceFactory, DownloadItemFlowWrapper downloadNotificationEvent) {
        return new DrmLicenseFetcher(httpDataSourceFactory, downloadNotificationEvent);
    }

    @Override
    public DrmLicenseFetcher get() {
        // If either provider throws, the exception passes straight to the caller and no fetcher is
        // made.
        return newInstance(httpDataSourceFactoryProvider.get(), downloadNotificationEventProvider.get());
    }
}
