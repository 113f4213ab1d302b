package app.auth;

import app.prefs2.UserPreferences;
import gd.a_2;

/**
 * Supplies LoginPrefsChecker, building a new one on each get() call.
 */
public final class TabletConfigFactory implements a_2<LoginPrefsChecker> {
  private final a_2<Boolean> isTabletProvider;

  private final a_2<UserPreferences> sharedPrefsProvider;

  public TabletConfigFactory(a_2<Boolean> isTabletProvider,
      a_2<UserPreferences> sharedPrefsProvider) {
    this.isTabletProvider = isTabletProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public LoginPrefsChecker get() {
    return newInstance(isTabletProvider.get(), sharedPrefsProvider.get());
  }

  public static TabletConfigFactory create(a_2<Boolean> isTabletProvider,
      a_2<UserPreferences> sharedPrefsProvider) {
    return new TabletConfigFactory(isTabletProvider, sharedPrefsProvider);
  }

  public static LoginPrefsChecker newInstance(boolean isTablet,
      UserPreferences sharedPrefs) {
    return new LoginPrefsChecker(isTablet, sharedPrefs);
  }
}
