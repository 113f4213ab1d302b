/*
 * Provides ExoPlayer UI's DownloadNotificationHelper, which DownloadModule builds from the
 * Application that get() resolves on each call.
 */
package app.download.di;

import android.app.Application;

import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class DownloadNotificationHelperFactory implements Provider {
  private final DownloadModule module;

  private final Provider<Application> applicationProvider;

  public DownloadNotificationHelperFactory(DownloadModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DownloadNotificationHelper get() {
    return provideDownloadNotificationHelper(module, applicationProvider.get());
  }

  public static DownloadNotificationHelperFactory create(DownloadModule module,
      Provider<Application> applicationProvider) {
    return new DownloadNotificationHelperFactory(module, applicationProvider);
  }

  /**
   * Static entry point for callers that already hold the Application. The module's result is
   * checked, so a null helper raises a NullPointerException instead of being injected.
   */
  public static DownloadNotificationHelper provideDownloadNotificationHelper(DownloadModule module,
      Application app) {
    return Preconditions.checkNotNullFromProvides(module.provideDownloadNotificationHelper(app));
  }
}
