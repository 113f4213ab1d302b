package app.download.di;

import app.download.db.DownloadRepository;
import app.download2.DownloadIdResolver;
import app.download2.DownloadNotifier;
import gd.a_2;
import tv.norvator.download_to_go.database.DownloadsDatabase;
import xb.e_2;

/**
 * Builds a DownloadRepository through the module; this class keeps no instance, so every get()
 * asks the module again.
 */
public final class DownloadStorageFactory implements a_2 {
  private final DownloadsDataModule module;

  private final a_2<DownloadsDatabase> databaseProvider;

  private final a_2<DownloadIdResolver> downloadIdProvider;

  private final a_2<DownloadNotifier> providerProvider;

  public DownloadStorageFactory(DownloadsDataModule module,
      a_2<DownloadsDatabase> databaseProvider,
      a_2<DownloadIdResolver> downloadIdProvider,
      a_2<DownloadNotifier> providerProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
    this.downloadIdProvider = downloadIdProvider;
    this.providerProvider = providerProvider;
  }

  @Override
  public DownloadRepository get() {
    // Providers are resolved left to right on each call: database, then id resolver, then
    // notifier.
    return provideDownloadStorage(module, databaseProvider.get(), downloadIdProvider.get(), providerProvider.get());
  }

  public static DownloadStorageFactory create(DownloadsDataModule module,
      a_2<DownloadsDatabase> downloadsDatabaseProvider,
      a_2<DownloadIdResolver> downloadIdResolverProvider,
      a_2<DownloadNotifier> downloadNotifierProvider) {
    return new DownloadStorageFactory(module, downloadsDatabaseProvider, downloadIdResolverProvider, downloadNotifierProvider);
  }

  /**
   * Static form for callers that already hold the three dependencies and need no providers.
   */
  public static DownloadRepository provideDownloadStorage(DownloadsDataModule module,
      DownloadsDatabase downloadsDatabase, DownloadIdResolver downloadIdResolver,
      DownloadNotifier downloadNotifier) {
    return e_2.e(module.provideDownloadStorage(downloadsDatabase, downloadIdResolver, downloadNotifier));
  }
}
