package app.download.di;

import app.download2.BooleanFlowWrapper;
import gd.a_2;
import xb.e_2;

/**
 * Needs only the module; each get() asks it for a BooleanFlowWrapper, as nothing is cached here.
 */
public final class DownloadConfigFactory implements a_2 {
  private final DownloadModule module;

  public DownloadConfigFactory(DownloadModule module) {
    this.module = module;
  }

  @Override
  public BooleanFlowWrapper get() {
    return provideDownloadConfig(module);
  }

  public static DownloadConfigFactory create(DownloadModule module) {
    return new DownloadConfigFactory(module);
  }

  public static BooleanFlowWrapper provideDownloadConfig(DownloadModule module) {
    return e_2.e(module.provideDownloadConfig());
  }
}
