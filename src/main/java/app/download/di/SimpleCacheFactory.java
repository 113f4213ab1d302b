/*
 * Provides the SimpleCache that DownloadModule builds from the Application and a DatabaseProvider,
 * so a DatabaseProvider must be resolvable before a cache can be made. get() resolves both
 * providers on each call and routes them through the static provideSimpleCache, which rejects a
 * null result. CacheDataSourceFactory and DownloadManagerFactory take this type as input.
 */
package app.download.di;

import android.app.Application;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class SimpleCacheFactory implements Provider {
  private final DownloadModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<DatabaseProvider> databaseProvider;

  public SimpleCacheFactory(DownloadModule module, Provider<Application> applicationProvider,
      Provider<DatabaseProvider> databaseProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public SimpleCache get() {
    // The Application is resolved before the DatabaseProvider, and neither is kept after the call.
    return provideSimpleCache(module, applicationProvider.get(), databaseProvider.get());
  }

  public static SimpleCacheFactory create(DownloadModule module,
      Provider<Application> applicationProvider,
      Provider<DatabaseProvider> databaseProviderProvider) {
    return new SimpleCacheFactory(module, applicationProvider, databaseProviderProvider);
  }

  public static SimpleCache provideSimpleCache(DownloadModule module, Application app,
      DatabaseProvider databaseProvider) {
    // A NullPointerException replaces a null cache from the module.
    return Preconditions.checkNotNullFromProvides(module.provideSimpleCache(app, databaseProvider));
  }
}
