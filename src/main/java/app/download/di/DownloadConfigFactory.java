/*
 * Exposes the BooleanFlowWrapper built by DownloadModule.provideDownloadConfig as an injectable
 * value. It needs no other dependency, so get() only delegates to the static provide method.
 */
package app.download.di;

import app.download2.BooleanFlowWrapper;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class DownloadConfigFactory implements Provider {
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
    // A null result from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideDownloadConfig());
  }
}
