/*
 * Supplies a CacheDataSource.Factory to dependency injection. It pulls a SimpleCache and a
 * DefaultHttpDataSource.Factory from their providers and hands both to
 * DownloadModule.provideCacheDataSourceFactory. The static create and provide methods let callers
 * either build this provider or get a value straight from arguments they have already resolved.
 */
package app.download.di;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class CacheDataSourceFactory implements Provider {
  private final DownloadModule module;

  private final Provider<SimpleCache> simpleCacheProvider;

  private final Provider<DefaultHttpDataSource.Factory> defaultHttpDataSourceFactoryProvider;

  public CacheDataSourceFactory(DownloadModule module, Provider<SimpleCache> simpleCacheProvider,
      Provider<DefaultHttpDataSource.Factory> defaultHttpDataSourceFactoryProvider) {
    this.module = module;
    this.simpleCacheProvider = simpleCacheProvider;
    this.defaultHttpDataSourceFactoryProvider = defaultHttpDataSourceFactoryProvider;
  }

  /**
   * Both inputs are resolved again on every call and nothing is stored here, so whether one cache
   * instance is shared depends on the providers passed in.
   */
  @Override
  public CacheDataSource.Factory get() {
    return provideCacheDataSourceFactory(module, simpleCacheProvider.get(), defaultHttpDataSourceFactoryProvider.get());
  }

  public static CacheDataSourceFactory create(DownloadModule module,
      Provider<SimpleCache> simpleCacheProvider,
      Provider<DefaultHttpDataSource.Factory> defaultHttpDataSourceFactoryProvider) {
    return new CacheDataSourceFactory(module, simpleCacheProvider, defaultHttpDataSourceFactoryProvider);
  }

  public static CacheDataSource.Factory provideCacheDataSourceFactory(DownloadModule module,
      SimpleCache simpleCache, DefaultHttpDataSource.Factory defaultHttpDataSourceFactory) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so a null
    // factory never reaches an injection site.
    return Preconditions.checkNotNullFromProvides(module.provideCacheDataSourceFactory(simpleCache, defaultHttpDataSourceFactory));
  }
}
