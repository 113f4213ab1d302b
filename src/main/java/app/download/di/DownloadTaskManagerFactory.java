package app.download.di;

import app.download2.DownloadNotifier;
import download.DownloadApi;
import download.MediaParametersFactory;
import download.MediaUrlRepository;
import gd.a_2;
import xb.e_2;

/**
 * get() yields the MediaUrlRepository that module.provideDownloadTaskManager returns; nothing is
 * cached, so each call reaches the module.
 */
public final class DownloadTaskManagerFactory implements a_2 {
  private final DownloadModule module;

  private final a_2<DownloadApi> downloadApiProvider;

  private final a_2<MediaParametersFactory> mediaParametersFactoryProvider;

  private final a_2<DownloadNotifier> providerProvider;

  public DownloadTaskManagerFactory(DownloadModule module,
      a_2<DownloadApi> downloadApiProvider,
      a_2<MediaParametersFactory> mediaParametersFactoryProvider,
      a_2<DownloadNotifier> providerProvider) {
    this.module = module;
    this.downloadApiProvider = downloadApiProvider;
    this.mediaParametersFactoryProvider = mediaParametersFactoryProvider;
    this.providerProvider = providerProvider;
  }

  @Override
  public MediaUrlRepository get() {
    // Resolved left to right on each call: download API, media parameters factory, then notifier.
    return provideDownloadTaskManager(module, downloadApiProvider.get(), mediaParametersFactoryProvider.get(), providerProvider.get());
  }

  /**
   * Same argument order as the constructor; create only forwards to it.
   */
  public static DownloadTaskManagerFactory create(DownloadModule module,
      a_2<DownloadApi> downloadApiProvider,
      a_2<MediaParametersFactory> mediaParametersFactoryProvider,
      a_2<DownloadNotifier> downloadNotifierProvider) {
    return new DownloadTaskManagerFactory(module, downloadApiProvider, mediaParametersFactoryProvider, downloadNotifierProvider);
  }

  /**
   * Static form for already resolved dependencies.
   */
  public static MediaUrlRepository provideDownloadTaskManager(DownloadModule module,
      DownloadApi downloadApi, MediaParametersFactory mediaParametersFactory,
      DownloadNotifier downloadNotifier) {
    return e_2.e(module.provideDownloadTaskManager(downloadApi, mediaParametersFactory, downloadNotifier));
  }
}
