/*
 * Supplies a String key from getCountryCode on ActivityServicesModule, computed from a
 * FeatureConfig and UserPreferences. get() resolves both providers on every call and delegates to
 * provideFlavorKey. A later call can therefore see changed preferences, unless the module caches
 * its result. A null result throws NullPointerException.
 */
package app.di.providers;

import app.config.FeatureConfig;

import javax.inject.Provider;

import app.prefs2.UserPreferences;

import dagger.internal.Preconditions;

public final class FlavorKeyFactory implements Provider<String> {
  private final ActivityServicesModule module;

  private final Provider<FeatureConfig> flavorConstantsProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  public FlavorKeyFactory(ActivityServicesModule module,
      Provider<FeatureConfig> flavorConstantsProvider, Provider<UserPreferences> sharedPrefsProvider) {
    this.module = module;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public String get() {
    return provideFlavorKey(module, flavorConstantsProvider.get(), sharedPrefsProvider.get());
  }

  public static FlavorKeyFactory create(ActivityServicesModule module,
      Provider<FeatureConfig> flavorConstantsProvider, Provider<UserPreferences> sharedPrefsProvider) {
    return new FlavorKeyFactory(module, flavorConstantsProvider, sharedPrefsProvider);
  }

  /**
   * The String comes straight from getCountryCode; no trimming or formatting happens here.
   */
  public static String provideFlavorKey(ActivityServicesModule instance,
      FeatureConfig flavorConstants, UserPreferences sharedPrefs) {
    return Preconditions.checkNotNullFromProvides(instance.getCountryCode(flavorConstants, sharedPrefs));
  }
}
