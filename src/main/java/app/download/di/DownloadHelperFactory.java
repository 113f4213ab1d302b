package app.download.di;

import app.download2.DownloadItemFlowWrapper;
import gd.a_2;
import xb.e_2;

/**
 * Needs only the module; each get() asks it for a DownloadItemFlowWrapper, since no instance is
 * kept here.
 */
public final class DownloadHelperFactory implements a_2 {
  private final DownloadModule module;

  public DownloadHelperFactory(DownloadModule module) {
    this.module = module;
  }

  @Override
  public DownloadItemFlowWrapper get() {
    return provideDownloadHelper(module);
  }

  public static DownloadHelperFactory create(DownloadModule module) {
    return new DownloadHelperFactory(module);
  }

  public static DownloadItemFlowWrapper provideDownloadHelper(DownloadModule module) {
    return e_2.e(module.provideDownloadHelper());
  }
}
