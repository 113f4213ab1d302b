/*
 * Creates DeveloperInformationViewModel objects from providers of FeatureConfig,
 * AuthPlatformResolver, UserPreferences and BaseUrlHelper. The providers are fixed when the
 * factory is built, either by the constructor or by create. get resolves them each time it is
 * called and hands the four values to newInstance, which calls the view model's constructor in the
 * same parameter order.
 */
package app.config2;

import app.base2.AuthPlatformResolver;

import app.config.FeatureConfig;

import app.di.prefs.BaseUrlHelper;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

public final class ServiceUrlFactory implements Provider<DeveloperInformationViewModel> {
  private final Provider<FeatureConfig> flavorConstantsProvider;

  private final Provider<AuthPlatformResolver> platformProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<BaseUrlHelper> baseUrlHelperProvider;

  public ServiceUrlFactory(Provider<FeatureConfig> flavorConstantsProvider,
      Provider<AuthPlatformResolver> platformProvider, Provider<UserPreferences> sharedPrefsProvider,
      Provider<BaseUrlHelper> baseUrlHelperProvider) {
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.platformProvider = platformProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.baseUrlHelperProvider = baseUrlHelperProvider;
  }

  public static ServiceUrlFactory create(Provider<FeatureConfig> flavorConstantsProvider,
      Provider<AuthPlatformResolver> platformProvider, Provider<UserPreferences> sharedPrefsProvider,
      Provider<BaseUrlHelper> baseUrlHelperProvider) {
    return new ServiceUrlFactory(flavorConstantsProvider, platformProvider, sharedPrefsProvider, baseUrlHelperProvider);
  }

  /**
   * Usable without any providers where the four dependencies are already in hand; it adds no
   * checks of its own before calling the constructor.
   */
  public static DeveloperInformationViewModel newInstance(FeatureConfig flavorConstants,
      AuthPlatformResolver platform, UserPreferences sharedPrefs, BaseUrlHelper baseUrlHelper) {
    return new DeveloperInformationViewModel(flavorConstants, platform, sharedPrefs, baseUrlHelper);
  }

  @Override
  public DeveloperInformationViewModel get() {
    // The providers are asked left to right, and a new view model comes back on each call.
    return newInstance(flavorConstantsProvider.get(), platformProvider.get(), sharedPrefsProvider.get(), baseUrlHelperProvider.get());
  }
}
