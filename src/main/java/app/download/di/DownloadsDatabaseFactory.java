/*
 * Provides the DownloadsDatabase that DownloadsDataModule builds from the Application, resolving
 * the Application on each get() call.
 */
package app.download.di;

import android.app.Application;

import javax.inject.Provider;
import tv.norvator.download_to_go.database.DownloadsDatabase;
import dagger.internal.Preconditions;

public final class DownloadsDatabaseFactory implements Provider {
  private final DownloadsDataModule module;

  private final Provider<Application> applicationProvider;

  public DownloadsDatabaseFactory(DownloadsDataModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  /**
   * No result is kept here, so every call reaches the module; whether one database instance is
   * shared depends on how this provider is used.
   */
  @Override
  public DownloadsDatabase get() {
    return provideDownloadsDatabase(module, applicationProvider.get());
  }

  public static DownloadsDatabaseFactory create(DownloadsDataModule module,
      Provider<Application> applicationProvider) {
    return new DownloadsDatabaseFactory(module, applicationProvider);
  }

  public static DownloadsDatabase provideDownloadsDatabase(DownloadsDataModule module,
      Application app) {
    // Throws a NullPointerException on a null module result.
    return Preconditions.checkNotNullFromProvides(module.provideDownloadsDatabase(app));
  }
}
