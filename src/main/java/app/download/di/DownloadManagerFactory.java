package app.download.di;

import android.app.Application;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import gd.a_2;
import xb.e_2;

/**
 * Builds a DownloadManager through the module; this class keeps no instance, so each get() reaches
 * the module again.
 */
public final class DownloadManagerFactory implements a_2 {
  private final DownloadModule module;

  private final a_2<Application> applicationProvider;

  private final a_2<DatabaseProvider> databaseProvider;

  private final a_2<SimpleCache> simpleCacheProvider;

  private final a_2<DefaultHttpDataSource.Factory> defaultHttpDataSourceFactoryProvider;

  public DownloadManagerFactory(DownloadModule module, a_2<Application> applicationProvider,
      a_2<DatabaseProvider> databaseProvider,
      a_2<SimpleCache> simpleCacheProvider,
      a_2<DefaultHttpDataSource.Factory> defaultHttpDataSourceFactoryProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.databaseProvider = databaseProvider;
    this.simpleCacheProvider = simpleCacheProvider;
    this.defaultHttpDataSourceFactoryProvider = defaultHttpDataSourceFactoryProvider;
  }

  @Override
  public DownloadManager get() {
    // Four providers are resolved left to right on each call: application, database provider,
    // cache, then HTTP data source factory.
    return provideDownloadManager(module, applicationProvider.get(), databaseProvider.get(), simpleCacheProvider.get(), defaultHttpDataSourceFactoryProvider.get());
  }

  /**
   * Same argument order as the constructor; create only forwards to it.
   */
  public static DownloadManagerFactory create(DownloadModule module,
      a_2<Application> applicationProvider,
      a_2<DatabaseProvider> databaseProviderProvider,
      a_2<SimpleCache> simpleCacheProvider,
      a_2<DefaultHttpDataSource.Factory> defaultHttpDataSourceFactoryProvider) {
    return new DownloadManagerFactory(module, applicationProvider, databaseProviderProvider, simpleCacheProvider, defaultHttpDataSourceFactoryProvider);
  }

  /**
   * Static form for callers that already hold all four dependencies.
   */
  public static DownloadManager provideDownloadManager(DownloadModule module, Application application,
      DatabaseProvider databaseProvider, SimpleCache simpleCache,
      DefaultHttpDataSource.Factory defaultHttpDataSourceFactory) {
    return e_2.e(module.provideDownloadManager(application, databaseProvider, simpleCache, defaultHttpDataSourceFactory));
  }
}
