/*
 * Exposes the MapFlowWrapper built by DownloadModule.provideDownloadOptions as an injectable
 * value. It needs nothing but the module, so get() only delegates to the static method.
 */
package app.download.di;

import app.download2.MapFlowWrapper;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class DownloadOptionsFactory implements Provider {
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
    // A null result from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideDownloadOptions());
  }
}
