/*
 * Supplies the DownloadRepository from app.download.db by passing a DownloadsDatabase, a
 * DownloadIdResolver and a DownloadNotifier to DownloadsDataModule.provideDownloadStorage. Each
 * get() resolves all three providers again and routes them through the static
 * provideDownloadStorage. Its null check turns a missing module result into a
 * NullPointerException. It takes database and notifier providers of the same types as
 * DownloadRepositoryFactory, so both objects sit on one database when the same providers are
 * supplied.
 */
package app.download.di;

import app.download.db.DownloadRepository;
import app.download2.DownloadIdResolver;
import app.download2.DownloadNotifier;
import javax.inject.Provider;
import tv.norvator.download_to_go.database.DownloadsDatabase;
import dagger.internal.Preconditions;

public final class DownloadStorageFactory implements Provider {
  private final DownloadsDataModule module;

  private final Provider<DownloadsDatabase> databaseProvider;

  /**
   * Provider of the DownloadIdResolver, which is passed as the module's second argument.
   */
  private final Provider<DownloadIdResolver> downloadIdProvider;

  private final Provider<DownloadNotifier> providerProvider;

  public DownloadStorageFactory(DownloadsDataModule module,
      Provider<DownloadsDatabase> databaseProvider,
      Provider<DownloadIdResolver> downloadIdProvider,
      Provider<DownloadNotifier> providerProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
    this.downloadIdProvider = downloadIdProvider;
    this.providerProvider = providerProvider;
  }

  @Override
  public DownloadRepository get() {
    return provideDownloadStorage(module, databaseProvider.get(), downloadIdProvider.get(), providerProvider.get());
  }

  public static DownloadStorageFactory create(DownloadsDataModule module,
      Provider<DownloadsDatabase> downloadsDatabaseProvider,
      Provider<DownloadIdResolver> downloadIdResolverProvider,
      Provider<DownloadNotifier> downloadNotifierProvider) {
    return new DownloadStorageFactory(module, downloadsDatabaseProvider, downloadIdResolverProvider, downloadNotifierProvider);
  }

  public static DownloadRepository provideDownloadStorage(DownloadsDataModule module,
      DownloadsDatabase downloadsDatabase, DownloadIdResolver downloadIdResolver,
      DownloadNotifier downloadNotifier) {
    // Throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.provideDownloadStorage(downloadsDatabase, downloadIdResolver, downloadNotifier));
  }
}
