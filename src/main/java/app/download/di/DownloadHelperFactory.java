/*
 * Exposes the DownloadItemFlowWrapper returned by DownloadModule.provideDownloadHelper as an
 * injectable value. It has no dependency besides the module, so get() only delegates to the static
 * method.
 */
package app.download.di;

import app.download2.DownloadItemFlowWrapper;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class DownloadHelperFactory implements Provider {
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
    // A null result from the module is rejected with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideDownloadHelper());
  }
}
