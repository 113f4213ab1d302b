package app.download.di;

import android.app.Application;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import gd.a_2;
import xb.e_2;

/**
 * Builds a SimpleCache through the module; this class caches nothing, so each get() asks the
 * module again.
 */
public final class SimpleCacheFactory implements a_2 {
  private final DownloadModule module;

  private final a_2<Application> applicationProvider;

  private final a_2<DatabaseProvider> databaseProvider;

  public SimpleCacheFactory(DownloadModule module, a_2<Application> applicationProvider,
      a_2<DatabaseProvider> databaseProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SimpleCache get() {
    // The application is resolved before the database provider.
    return provideSimpleCache(module, applicationProvider.get(), databaseProvider.get());
  }

  public static SimpleCacheFactory create(DownloadModule module,
      a_2<Application> applicationProvider,
      a_2<DatabaseProvider> databaseProviderProvider) {
    return new SimpleCacheFactory(module, applicationProvider, databaseProviderProvider);
  }

  /**
   * Static form taking resolved dependencies instead of providers.
   */
  public static SimpleCache provideSimpleCache(DownloadModule module, Application app,
      DatabaseProvider databaseProvider) {
    return e_2.e(module.provideSimpleCache(app, databaseProvider));
  }
}
