package app.download;

import app.download2.MapFlowWrapper;

import gd.a_2;

/**
 * Holds a single MapFlowWrapper supplier. Each get() builds a separate DownloadProgressViewModel
 * around whatever wrapper the supplier returns at that moment.
 */
public final class DownloadProgressFactory implements a_2<DownloadProgressViewModel> {
    private final a_2<MapFlowWrapper> downloadProgressEventProvider;

    public DownloadProgressFactory(a_2<MapFlowWrapper> provider) {
        this.downloadProgressEventProvider = provider;
    }

    public static DownloadProgressFactory create(a_2<MapFlowWrapper> provider) {
        return new DownloadProgressFactory(provider);
    }

    public static DownloadProgressViewModel newInstance(MapFlowWrapper mapFlowWrapper) {
        return new DownloadProgressViewModel(mapFlowWrapper);
    }

    @Override
    public DownloadProgressViewModel get() {
        return newInstance(this.downloadProgressEventProvider.get());
    }
}
