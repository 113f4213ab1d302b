package app.download.di;

import android.app.Application;

import gd.a_2;
import tv.norvator.download_to_go.database.DownloadsDatabase;
import xb.e_2;

/**
 * Builds a DownloadsDatabase through the module; nothing is cached here, so each get() calls the
 * module again.
 */
public final class DownloadsDatabaseFactory implements a_2 {
  private final DownloadsDataModule module;

  private final a_2<Application> applicationProvider;

  public DownloadsDatabaseFactory(DownloadsDataModule module,
      a_2<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DownloadsDatabase get() {
    return provideDownloadsDatabase(module, applicationProvider.get());
  }

  public static DownloadsDatabaseFactory create(DownloadsDataModule module,
      a_2<Application> applicationProvider) {
    return new DownloadsDatabaseFactory(module, applicationProvider);
  }

  /**
   * Static form taking a resolved Application instead of a provider.
   */
  public static DownloadsDatabase provideDownloadsDatabase(DownloadsDataModule module,
      Application app) {
    return e_2.e(module.provideDownloadsDatabase(app));
  }
}
