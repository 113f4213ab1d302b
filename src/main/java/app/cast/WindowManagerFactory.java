/*
 * Supplies the WindowManager returned by the module's getWindowManager on each get(), and throws
 * NullPointerException through Preconditions.checkNotNull when that method returns null.
 */
package app.cast;

import android.view.WindowManager;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class WindowManagerFactory implements Provider<WindowManager> {
  private CastDevicePopupFactory module;

  public WindowManagerFactory(CastDevicePopupFactory module) {
    this.module = module;
  }

  public static WindowManager provideWindowManager(CastDevicePopupFactory module) {
    return Preconditions.checkNotNull(module.getWindowManager());
  }

  @Override
  public WindowManager get() {
    return provideWindowManager(module);
  }
}
