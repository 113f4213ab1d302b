/*
 * Assembles DownloadsViewModel objects from eleven providers. Five supply services
 * (FetchDownloadsUseCase, DownloadStore, PauseDownloadUseCase, DownloadDrmCoordinator,
 * DownloadServiceController), three supply flow wrappers, and the remaining three supply a
 * NetworkReceiver, a TranslationService and a Boolean. The constructor and create only store the
 * providers. get resolves all eleven and passes them to newInstance, which calls the view model
 * constructor in the same order. The factory keeps only providers and holds no resolved values
 * between calls, so each get yields a separate view model.
 */
package app.download.quality;

import app.norvator.tv.norvator.ds.network.NetworkReceiver;

import app.di3.TranslationService;

import app.download2.DownloadItemFlowWrapper;
import app.download2.MapFlowWrapper;
import app.download2.PairFlowWrapper;

import app.download4.DownloadDrmCoordinator;
import app.download4.DownloadServiceController;
import app.download4.DownloadStore;
import app.download4.FetchDownloadsUseCase;
import app.download4.PauseDownloadUseCase;

import javax.inject.Provider;

public final class DownloadsFactory implements Provider<DownloadsViewModel> {
  /**
   * The field order here matches the argument order in the constructor, create, newInstance and
   * get. A new dependency must go into the same slot in all of them, or the positional calls
   * mismatch types, or, for two arguments of the same type, swap silently.
   */
  private final Provider<FetchDownloadsUseCase> downloadsUseCaseProvider;

  /**
   * Provides a DownloadStore, which newInstance passes as the view model's second constructor
   * argument.
   */
  private final Provider<DownloadStore> removeDownloadUseCaseProvider;

  private final Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider;

  private final Provider<DownloadDrmCoordinator> renewLicenseUseCaseProvider;

  private final Provider<DownloadServiceController> resumeDownloadUseCaseProvider;

  private final Provider<PairFlowWrapper> _downloadStateEventProvider;

  private final Provider<MapFlowWrapper> downloadProgressEventProvider;

  private final Provider<NetworkReceiver> networkReceiverProvider;

  private final Provider<TranslationService> translatorProvider;

  /**
   * A boxed Boolean that is unboxed into the boolean isTablet parameter in get; a null from this
   * provider throws NullPointerException there.
   */
  private final Provider<Boolean> isTabletProvider;

  private final Provider<DownloadItemFlowWrapper> _downloadNotificationEventProvider;

  /**
   * Stores the providers without calling them, so nothing is resolved until get runs.
   */
  public DownloadsFactory(Provider<FetchDownloadsUseCase> downloadsUseCaseProvider,
      Provider<DownloadStore> removeDownloadUseCaseProvider,
      Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider,
      Provider<DownloadDrmCoordinator> renewLicenseUseCaseProvider,
      Provider<DownloadServiceController> resumeDownloadUseCaseProvider,
      Provider<PairFlowWrapper> _downloadStateEventProvider,
      Provider<MapFlowWrapper> downloadProgressEventProvider,
      Provider<NetworkReceiver> networkReceiverProvider,
      Provider<TranslationService> translatorProvider,
      Provider<Boolean> isTabletProvider,
      Provider<DownloadItemFlowWrapper> _downloadNotificationEventProvider) {
    this.downloadsUseCaseProvider = downloadsUseCaseProvider;
    this.removeDownloadUseCaseProvider = removeDownloadUseCaseProvider;
    this.pauseDownloadUseCaseProvider = pauseDownloadUseCaseProvider;
    this.renewLicenseUseCaseProvider = renewLicenseUseCaseProvider;
    this.resumeDownloadUseCaseProvider = resumeDownloadUseCaseProvider;
    this._downloadStateEventProvider = _downloadStateEventProvider;
    this.downloadProgressEventProvider = downloadProgressEventProvider;
    this.networkReceiverProvider = networkReceiverProvider;
    this.translatorProvider = translatorProvider;
    this.isTabletProvider = isTabletProvider;
    this._downloadNotificationEventProvider = _downloadNotificationEventProvider;
  }

  public static DownloadsFactory create(Provider<FetchDownloadsUseCase> downloadsUseCaseProvider,
      Provider<DownloadStore> removeDownloadUseCaseProvider,
      Provider<PauseDownloadUseCase> pauseDownloadUseCaseProvider,
      Provider<DownloadDrmCoordinator> renewLicenseUseCaseProvider,
      Provider<DownloadServiceController> resumeDownloadUseCaseProvider,
      Provider<PairFlowWrapper> _downloadStateEventProvider,
      Provider<MapFlowWrapper> downloadProgressEventProvider,
      Provider<NetworkReceiver> networkReceiverProvider,
      Provider<TranslationService> translatorProvider,
      Provider<Boolean> isTabletProvider,
      Provider<DownloadItemFlowWrapper> _downloadNotificationEventProvider) {
    return new DownloadsFactory(downloadsUseCaseProvider, removeDownloadUseCaseProvider, pauseDownloadUseCaseProvider, renewLicenseUseCaseProvider, resumeDownloadUseCaseProvider, _downloadStateEventProvider, downloadProgressEventProvider, networkReceiverProvider, translatorProvider, isTabletProvider, _downloadNotificationEventProvider);
  }

  /**
   * Takes already resolved values, so a caller that has the dependencies in hand can build the
   * view model without any providers.
   */
  public static DownloadsViewModel newInstance(FetchDownloadsUseCase downloadsUseCase,
      DownloadStore removeDownloadUseCase, PauseDownloadUseCase pauseDownloadUseCase,
      DownloadDrmCoordinator renewLicenseUseCase,
      DownloadServiceController resumeDownloadUseCase, PairFlowWrapper _downloadStateEvent,
      MapFlowWrapper downloadProgressEvent, NetworkReceiver networkReceiver,
      TranslationService translator, boolean isTablet,
      DownloadItemFlowWrapper _downloadNotificationEvent) {
    return new DownloadsViewModel(downloadsUseCase, removeDownloadUseCase, pauseDownloadUseCase, renewLicenseUseCase, resumeDownloadUseCase, _downloadStateEvent, downloadProgressEvent, networkReceiver, translator, isTablet, _downloadNotificationEvent);
  }

  @Override
  public DownloadsViewModel get() {
    // Arguments are evaluated left to right, so downloadsUseCaseProvider is asked first and
    // _downloadNotificationEventProvider last. If the tenth provider, isTabletProvider, yields
    // null, the unboxing fails after the first nine have already been resolved.
    return newInstance(downloadsUseCaseProvider.get(), removeDownloadUseCaseProvider.get(), pauseDownloadUseCaseProvider.get(), renewLicenseUseCaseProvider.get(), resumeDownloadUseCaseProvider.get(), _downloadStateEventProvider.get(), downloadProgressEventProvider.get(), networkReceiverProvider.get(), translatorProvider.get(), isTabletProvider.get(), _downloadNotificationEventProvider.get());
  }
}
