package app.di.providers;

import app.config.FeatureConfig;

import gd.a_2;

import app.prefs2.UserPreferences;

import xb.e_2;

/**
 * Supplies the String returned by the module's getCountryCode, built from FeatureConfig and
 * UserPreferences. Both are resolved on every get(), and nothing is cached.
 */
public final class FlavorKeyFactory implements a_2<String> {
  private final ActivityServicesModule module;

  private final a_2<FeatureConfig> flavorConstantsProvider;

  private final a_2<UserPreferences> sharedPrefsProvider;

  public FlavorKeyFactory(ActivityServicesModule module,
      a_2<FeatureConfig> flavorConstantsProvider, a_2<UserPreferences> sharedPrefsProvider) {
    this.module = module;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public String get() {
    return provideFlavorKey(module, flavorConstantsProvider.get(), sharedPrefsProvider.get());
  }

  public static FlavorKeyFactory create(ActivityServicesModule module,
      a_2<FeatureConfig> flavorConstantsProvider, a_2<UserPreferences> sharedPrefsProvider) {
    return new FlavorKeyFactory(module, flavorConstantsProvider, sharedPrefsProvider);
  }

  /**
   * The config comes first and the preferences second, in the order getCountryCode takes them.
   */
  public static String provideFlavorKey(ActivityServicesModule instance,
      FeatureConfig flavorConstants, UserPreferences sharedPrefs) {
    return e_2.e(instance.getCountryCode(flavorConstants, sharedPrefs));
  }
}
