/*
 * Sets the sharedPrefs field directly on a DebugOverlayView that was built elsewhere.
 */
package app.ui.membericon;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

public final class SharedPrefsInjector {
  private Provider<UserPreferences> sharedPrefsProvider;

  public static void injectSharedPrefs(DebugOverlayView instance, UserPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }
}
