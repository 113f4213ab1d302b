package app.download.di;

import android.app.Application;

import com.google.android.exoplayer2.database.DatabaseProvider;
import gd.a_2;
import xb.e_2;

/**
 * Builds the ExoPlayer DatabaseProvider through the module; nothing is cached, so each get() asks
 * again.
 */
public final class DatabaseProviderFactory implements a_2 {
  private final DownloadModule module;

  private final a_2<Application> applicationProvider;

  public DatabaseProviderFactory(DownloadModule module,
      a_2<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DatabaseProvider get() {
    return provideDatabaseProvider(module, applicationProvider.get());
  }

  public static DatabaseProviderFactory create(DownloadModule module,
      a_2<Application> applicationProvider) {
    return new DatabaseProviderFactory(module, applicationProvider);
  }

  /**
   * Static form taking a resolved Application instead of its provider.
   */
  public static DatabaseProvider provideDatabaseProvider(DownloadModule module, Application app) {
    return e_2.e(module.provideDatabaseProvider(app));
  }
}
