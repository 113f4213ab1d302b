/*
 * Builds ExoPlayer's DownloadManager for injection from four inputs: the Application, a
 * DatabaseProvider, a SimpleCache and a DefaultHttpDataSource.Factory. get() resolves each
 * provider and forwards the values through the static provideDownloadManager to
 * DownloadModule.provideDownloadManager, which rejects a null result. This class and
 * CacheDataSourceFactory both take a SimpleCache provider, so whether they share one cache depends
 * on that provider.
 */
package app.download.di;

import android.app.Application;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class DownloadManagerFactory implements Provider {
  private final DownloadModule module;

  private final Provider<Application> applicationProvider;

  /**
   * Provider of ExoPlayer's DatabaseProvider type, which is why create names the matching
   * parameter databaseProviderProvider.
   */
  private final Provider<DatabaseProvider> databaseProvider;

  private final Provider<SimpleCache> simpleCacheProvider;

  private final Provider<DefaultHttpDataSource.Factory> defaultHttpDataSourceFactoryProvider;

  public DownloadManagerFactory(DownloadModule module, Provider<Application> applicationProvider,
      Provider<DatabaseProvider> databaseProvider,
      Provider<SimpleCache> simpleCacheProvider,
      Provider<DefaultHttpDataSource.Factory> defaultHttpDataSourceFactoryProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.databaseProvider = databaseProvider;
    this.simpleCacheProvider = simpleCacheProvider;
    this.defaultHttpDataSourceFactoryProvider = defaultHttpDataSourceFactoryProvider;
  }

  /**
   * Java evaluates the arguments left to right, so the Application is resolved first and the HTTP
   * factory last. If one provider throws, the later providers are never resolved.
   */
  @Override
  public DownloadManager get() {
    return provideDownloadManager(module, applicationProvider.get(), databaseProvider.get(), simpleCacheProvider.get(), defaultHttpDataSourceFactoryProvider.get());
  }

  public static DownloadManagerFactory create(DownloadModule module,
      Provider<Application> applicationProvider,
      Provider<DatabaseProvider> databaseProviderProvider,
      Provider<SimpleCache> simpleCacheProvider,
      Provider<DefaultHttpDataSource.Factory> defaultHttpDataSourceFactoryProvider) {
    // The parameter names differ from the constructor's, but the values are forwarded in the same
    // order.
    return new DownloadManagerFactory(module, applicationProvider, databaseProviderProvider, simpleCacheProvider, defaultHttpDataSourceFactoryProvider);
  }

  public static DownloadManager provideDownloadManager(DownloadModule module, Application application,
      DatabaseProvider databaseProvider, SimpleCache simpleCache,
      DefaultHttpDataSource.Factory defaultHttpDataSourceFactory) {
    // A null manager from the module becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideDownloadManager(application, databaseProvider, simpleCache, defaultHttpDataSourceFactory));
  }
}
