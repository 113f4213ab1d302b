package app.download.di;

import app.download2.MapFlowWrapper;
import gd.a_2;
import xb.e_2;

/**
 * Needs only the module; each get() asks it for a MapFlowWrapper, as no instance is kept here.
 */
public final class DownloadOptionsFactory implements a_2 {
  private final DownloadModule module;

  public DownloadOptionsFactory(DownloadModule module) {
    this.module = module;
  }

  @Override
  public MapFlowWrapper get() {
    return provideDownloadOptions(module);
  }

  public static DownloadOptionsFactory create(DownloadModule module) {
    return new DownloadOptionsFactory(module);
  }

  public static MapFlowWrapper provideDownloadOptions(DownloadModule module) {
    return e_2.e(module.provideDownloadOptions());
  }
}
