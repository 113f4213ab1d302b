package app.download.di;

import app.download2.DownloadNotifier;
import app.norvator.tv.norvator.model.account.UserDataProvider;
import app.subtitle.SubtitleDownloader;
import gd.a_2;
import tv.norvator.download_to_go.database.DownloadsDatabase;
import xb.e_2;

/**
 * get() yields the SubtitleDownloader that module.provideDownloadRepository returns; nothing is
 * cached here, so every call reaches the module.
 */
public final class DownloadRepositoryFactory implements a_2 {
  private final DownloadsDataModule module;

  private final a_2<DownloadsDatabase> databaseProvider;

  private final a_2<UserDataProvider> userDataProvider;

  private final a_2<DownloadNotifier> providerProvider;

  public DownloadRepositoryFactory(DownloadsDataModule module,
      a_2<DownloadsDatabase> databaseProvider,
      a_2<UserDataProvider> userDataProvider,
      a_2<DownloadNotifier> providerProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
    this.userDataProvider = userDataProvider;
    this.providerProvider = providerProvider;
  }

  @Override
  public SubtitleDownloader get() {
    // Resolved left to right on each call: database, user data, then notifier.
    return provideDownloadRepository(module, databaseProvider.get(), userDataProvider.get(), providerProvider.get());
  }

  /**
   * Same argument order as the constructor; create only forwards to it.
   */
  public static DownloadRepositoryFactory create(DownloadsDataModule module,
      a_2<DownloadsDatabase> downloadsDatabaseProvider,
      a_2<UserDataProvider> userDataProviderProvider,
      a_2<DownloadNotifier> downloadNotifierProvider) {
    return new DownloadRepositoryFactory(module, downloadsDatabaseProvider, userDataProviderProvider, downloadNotifierProvider);
  }

  /**
   * Static form for already resolved dependencies.
   */
  public static SubtitleDownloader provideDownloadRepository(DownloadsDataModule module,
      DownloadsDatabase downloadsDatabase, UserDataProvider userDataProvider,
      DownloadNotifier downloadNotifier) {
    return e_2.e(module.provideDownloadRepository(downloadsDatabase, userDataProvider, downloadNotifier));
  }
}
