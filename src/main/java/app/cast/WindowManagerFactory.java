package app.cast;

import android.view.WindowManager;

import gd.Provider;

import xb.Checks;

/**
 * Supplies CastDevicePopupFactory.getWindowManager, passed through Checks.checkNotNull.
 */
public final class WindowManagerFactory implements Provider<WindowManager> {
  private CastDevicePopupFactory module;

  public static WindowManager provideWindowManager(CastDevicePopupFactory module) {
    return Checks.checkNotNull(module.getWindowManager());
  }

  @Override
  public WindowManager get() {
    return provideWindowManager(module);
  }
}
