/*
 * Provides the DefaultHttpDataSource.Factory that DownloadModule.provideHttpDataSourceFactory
 * creates. It has no dependencies, and its value type is the one taken by CacheDataSourceFactory
 * and DownloadManagerFactory.
 */
package app.download.di;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class HttpDataSourceFactoryFactory implements Provider {
  private final DownloadModule module;

  public HttpDataSourceFactoryFactory(DownloadModule module) {
    this.module = module;
  }

  @Override
  public DefaultHttpDataSource.Factory get() {
    return provideHttpDataSourceFactory(module);
  }

  public static HttpDataSourceFactoryFactory create(DownloadModule module) {
    return new HttpDataSourceFactoryFactory(module);
  }

  public static DefaultHttpDataSource.Factory provideHttpDataSourceFactory(DownloadModule module) {
    // A null result from the module raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideHttpDataSourceFactory());
  }
}
