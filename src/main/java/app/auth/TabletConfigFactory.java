/*
 * Supplies LoginPrefsChecker objects built from a tablet flag and UserPreferences, each fetched
 * from its provider at get time.
 */
package app.auth;

import app.prefs2.UserPreferences;
import javax.inject.Provider;

public final class TabletConfigFactory implements Provider<LoginPrefsChecker> {
  private final Provider<Boolean> isTabletProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  public TabletConfigFactory(Provider<Boolean> isTabletProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    this.isTabletProvider = isTabletProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public LoginPrefsChecker get() {
    // The Boolean from isTabletProvider is unboxed into newInstance's boolean parameter, so a null
    // from that provider throws NullPointerException before any checker is built.
    return newInstance(isTabletProvider.get(), sharedPrefsProvider.get());
  }

  public static TabletConfigFactory create(Provider<Boolean> isTabletProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    return new TabletConfigFactory(isTabletProvider, sharedPrefsProvider);
  }

  public static LoginPrefsChecker newInstance(boolean isTablet,
      UserPreferences sharedPrefs) {
    return new LoginPrefsChecker(isTablet, sharedPrefs);
  }
}
