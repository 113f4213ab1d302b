/*
 * Supplies ExoPlayer's DatabaseProvider by resolving the Application on each get() and passing it
 * to DownloadModule.provideDatabaseProvider.
 */
package app.download.di;

import android.app.Application;

import com.google.android.exoplayer2.database.DatabaseProvider;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class DatabaseProviderFactory implements Provider {
  private final DownloadModule module;

  private final Provider<Application> applicationProvider;

  public DatabaseProviderFactory(DownloadModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  /**
   * No result is kept here, so each call goes back to the module with a freshly resolved
   * Application.
   */
  @Override
  public DatabaseProvider get() {
    return provideDatabaseProvider(module, applicationProvider.get());
  }

  public static DatabaseProviderFactory create(DownloadModule module,
      Provider<Application> applicationProvider) {
    return new DatabaseProviderFactory(module, applicationProvider);
  }

  public static DatabaseProvider provideDatabaseProvider(DownloadModule module, Application app) {
    // Throws a NullPointerException when the module returns null for the given Application.
    return Preconditions.checkNotNullFromProvides(module.provideDatabaseProvider(app));
  }
}
