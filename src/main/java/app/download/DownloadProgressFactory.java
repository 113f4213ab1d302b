/*
 * Supplies DownloadProgressViewModel instances, each built around a MapFlowWrapper taken from the
 * stored provider. create and the constructor are two equal ways to make the factory, and
 * newInstance skips the provider when the wrapper is already in hand.
 */
package app.download;

import app.download2.MapFlowWrapper;

import javax.inject.Provider;

public final class DownloadProgressFactory implements Provider<DownloadProgressViewModel> {
    private final Provider<MapFlowWrapper> downloadProgressEventProvider;

    public DownloadProgressFactory(Provider<MapFlowWrapper> downloadProgressEventProvider) {
        this.downloadProgressEventProvider = downloadProgressEventProvider;
    }

    public static DownloadProgressFactory create(Provider<MapFlowWrapper> downloadProgressEventProvider) {
        return new DownloadProgressFactory(downloadProgressEventProvider);
    }

    public static DownloadProgressViewModel newInstance(MapFlowWrapper mapFlowWrapper) {
        return new DownloadProgressViewModel(mapFlowWrapper);
    }

    @Override
    public DownloadProgressViewModel get() {
        // The provider is resolved on every call, so each view model gets whatever MapFlowWrapper
        // the provider returns at that moment.
        return newInstance(this.downloadProgressEventProvider.get());
    }
}
