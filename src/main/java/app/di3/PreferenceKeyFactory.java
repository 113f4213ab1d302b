package app.di3;

import app.prefs2.UserPreferences;
import gd.a_2;
import xb.e_2;

public final class PreferenceKeyFactory implements a_2<String> {
  private final AppModule module;

  private final a_2<UserPreferences> spProvider;

  public PreferenceKeyFactory(AppModule module,
      a_2<UserPreferences> spProvider) {
    this.module = module;
    this.spProvider = spProvider;
  }

  public static PreferenceKeyFactory create(AppModule module,
      a_2<UserPreferences> spProvider) {
    return new PreferenceKeyFactory(module, spProvider);
  }

  /**
   * Each get() calls getStoredValue again with the UserPreferences from spProvider. No earlier
   * result is kept here.
   */
  public static String providePreferenceKey(AppModule instance, UserPreferences sharedPrefs) {
    return e_2.e(instance.getStoredValue(sharedPrefs));
  }

  @Override
  public String get() {
    return providePreferenceKey(module, spProvider.get());
  }
}
