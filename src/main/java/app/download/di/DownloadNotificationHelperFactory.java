package app.download.di;

import android.app.Application;

import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import gd.a_2;
import xb.e_2;

/**
 * Builds the ExoPlayer DownloadNotificationHelper through the module; nothing is cached, so every
 * get() asks again.
 */
public final class DownloadNotificationHelperFactory implements a_2 {
  private final DownloadModule module;

  private final a_2<Application> applicationProvider;

  public DownloadNotificationHelperFactory(DownloadModule module,
      a_2<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DownloadNotificationHelper get() {
    return provideDownloadNotificationHelper(module, applicationProvider.get());
  }

  public static DownloadNotificationHelperFactory create(DownloadModule module,
      a_2<Application> applicationProvider) {
    return new DownloadNotificationHelperFactory(module, applicationProvider);
  }

  /**
   * Static form taking a resolved Application instead of its provider.
   */
  public static DownloadNotificationHelper provideDownloadNotificationHelper(DownloadModule module,
      Application app) {
    return e_2.e(module.provideDownloadNotificationHelper(app));
  }
}
