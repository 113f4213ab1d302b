/*
 * Supplies the SubtitleDownloader returned by DownloadsDataModule.provideDownloadRepository,
 * feeding it a DownloadsDatabase, a UserDataProvider and a DownloadNotifier. get() resolves all
 * three providers on each call and goes through the static provideDownloadRepository, which turns
 * a null module result into a NullPointerException. It uses DownloadsDataModule rather than
 * DownloadModule, the same module type as DownloadsDatabaseFactory and DownloadStorageFactory.
 */
package app.download.di;

import app.download2.DownloadNotifier;
import app.norvator.tv.norvator.model.account.UserDataProvider;
import app.subtitle.SubtitleDownloader;
import javax.inject.Provider;
import tv.norvator.download_to_go.database.DownloadsDatabase;
import dagger.internal.Preconditions;

public final class DownloadRepositoryFactory implements Provider {
  private final DownloadsDataModule module;

  private final Provider<DownloadsDatabase> databaseProvider;

  private final Provider<UserDataProvider> userDataProvider;

  /**
   * Provider of the DownloadNotifier, which is passed to the module as its third argument.
   */
  private final Provider<DownloadNotifier> providerProvider;

  public DownloadRepositoryFactory(DownloadsDataModule module,
      Provider<DownloadsDatabase> databaseProvider,
      Provider<UserDataProvider> userDataProvider,
      Provider<DownloadNotifier> providerProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
    this.userDataProvider = userDataProvider;
    this.providerProvider = providerProvider;
  }

  @Override
  public SubtitleDownloader get() {
    return provideDownloadRepository(module, databaseProvider.get(), userDataProvider.get(), providerProvider.get());
  }

  /**
   * Works the same as the constructor; the differently named parameters map one to one onto the
   * fields in order.
   */
  public static DownloadRepositoryFactory create(DownloadsDataModule module,
      Provider<DownloadsDatabase> downloadsDatabaseProvider,
      Provider<UserDataProvider> userDataProviderProvider,
      Provider<DownloadNotifier> downloadNotifierProvider) {
    return new DownloadRepositoryFactory(module, downloadsDatabaseProvider, userDataProviderProvider, downloadNotifierProvider);
  }

  public static SubtitleDownloader provideDownloadRepository(DownloadsDataModule module,
      DownloadsDatabase downloadsDatabase, UserDataProvider userDataProvider,
      DownloadNotifier downloadNotifier) {
    // A null value from the module stops injection with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideDownloadRepository(downloadsDatabase, userDataProvider, downloadNotifier));
  }
}
