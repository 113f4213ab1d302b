/*
 * Supplies a MediaUrlRepository that DownloadModule.provideDownloadTaskManager builds from a
 * DownloadApi, a MediaParametersFactory and a DownloadNotifier. get() pulls the three values from
 * their providers on each call and passes them, in that order, through the static
 * provideDownloadTaskManager. That method rejects a null module result with a
 * NullPointerException. The DownloadNotifier provider has the same type as the ones taken by
 * DownloadRepositoryFactory and DownloadStorageFactory.
 */
package app.download.di;

import app.download2.DownloadNotifier;
import download.DownloadApi;
import download.MediaParametersFactory;
import download.MediaUrlRepository;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class DownloadTaskManagerFactory implements Provider {
  private final DownloadModule module;

  private final Provider<DownloadApi> downloadApiProvider;

  private final Provider<MediaParametersFactory> mediaParametersFactoryProvider;

  /**
   * Provider of the DownloadNotifier, which is given to the module as its last argument.
   */
  private final Provider<DownloadNotifier> providerProvider;

  public DownloadTaskManagerFactory(DownloadModule module,
      Provider<DownloadApi> downloadApiProvider,
      Provider<MediaParametersFactory> mediaParametersFactoryProvider,
      Provider<DownloadNotifier> providerProvider) {
    this.module = module;
    this.downloadApiProvider = downloadApiProvider;
    this.mediaParametersFactoryProvider = mediaParametersFactoryProvider;
    this.providerProvider = providerProvider;
  }

  @Override
  public MediaUrlRepository get() {
    return provideDownloadTaskManager(module, downloadApiProvider.get(), mediaParametersFactoryProvider.get(), providerProvider.get());
  }

  /**
   * The parameter names differ from the fields, but the arguments are forwarded in the same order.
   */
  public static DownloadTaskManagerFactory create(DownloadModule module,
      Provider<DownloadApi> downloadApiProvider,
      Provider<MediaParametersFactory> mediaParametersFactoryProvider,
      Provider<DownloadNotifier> downloadNotifierProvider) {
    return new DownloadTaskManagerFactory(module, downloadApiProvider, mediaParametersFactoryProvider, downloadNotifierProvider);
  }

  public static MediaUrlRepository provideDownloadTaskManager(DownloadModule module,
      DownloadApi downloadApi, MediaParametersFactory mediaParametersFactory,
      DownloadNotifier downloadNotifier) {
    return Preconditions.checkNotNullFromProvides(module.provideDownloadTaskManager(downloadApi, mediaParametersFactory, downloadNotifier));
  }
}
