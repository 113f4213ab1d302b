/*
 * Static setters that fill a DownloadBottomSheet with its PairFlowWrapper download-state source,
 * its NetworkReceiver and its TranslationService by assigning its fields directly. Each setter
 * writes one field and does not depend on the others.
 */
package app.download;

import app.norvator.tv.norvator.ds.network.NetworkReceiver;

import app.download2.PairFlowWrapper;

import javax.inject.Provider;

import app.di3.TranslationService;

public final class DownloadStateInjector {
    private Provider<PairFlowWrapper> downloadStateEventProvider;
    private Provider<NetworkReceiver> networkReceiverProvider;
    private Provider<TranslationService> translatorProvider;

    public static void injectDownloadStateEvent(DownloadBottomSheet downloadBottomSheet, PairFlowWrapper downloadStateEvent) {
        // Overwrites any earlier value without checks. Package visibility on the field is enough
        // here, because DownloadBottomSheet is in this package.
        downloadBottomSheet.downloadStateEvent = downloadStateEvent;
    }

    public static void injectNetworkReceiver(DownloadBottomSheet downloadBottomSheet, NetworkReceiver networkReceiver) {
        downloadBottomSheet.networkReceiver = networkReceiver;
    }

    public static void injectTranslator(DownloadBottomSheet downloadBottomSheet, TranslationService translationService) {
        downloadBottomSheet.translator = translationService;
    }
}
