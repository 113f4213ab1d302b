/*
 * Exposes the PairFlowWrapper built by DownloadModule.provideDownloadSettings as an injectable
 * value. It has no other dependency, so get() only delegates to the static method.
 */
package app.download.di;

import app.download2.PairFlowWrapper;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class DownloadSettingsFactory implements Provider {
  private final DownloadModule module;

  public DownloadSettingsFactory(DownloadModule module) {
    this.module = module;
  }

  @Override
  public PairFlowWrapper get() {
    return provideDownloadSettings(module);
  }

  public static DownloadSettingsFactory create(DownloadModule module) {
    return new DownloadSettingsFactory(module);
  }

  public static PairFlowWrapper provideDownloadSettings(DownloadModule module) {
    // A null result from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideDownloadSettings());
  }
}
