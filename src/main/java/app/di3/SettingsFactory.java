/*
 * Builds a PairingRepository by passing four resolved dependencies to the module's provideLogin
 * method. get() resolves the Providers on every call in parameter order and delegates to the
 * static provideSettings, which applies Dagger's null check. WebServiceFactory takes a Provider of
 * this same PairingRepository type as its last input.
 */
package app.di3;

import app.config.FeatureConfig;
import app.di.prefs.DeviceInfo2;
import app.di.prefs.RestApiFactory;
import app.prefs2.UserPreferences;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class SettingsFactory implements Provider<PairingRepository> {
  private final AppModule module;

  private final Provider<RestApiFactory> webRequestProvider;

  private final Provider<FeatureConfig> flavorConstantsProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  /**
   * Supplies DeviceInfo2, which is passed last to provideLogin.
   */
  private final Provider<DeviceInfo2> requestsHelperProvider;

  public SettingsFactory(AppModule module, Provider<RestApiFactory> webRequestProvider,
      Provider<FeatureConfig> flavorConstantsProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<DeviceInfo2> requestsHelperProvider) {
    this.module = module;
    this.webRequestProvider = webRequestProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.requestsHelperProvider = requestsHelperProvider;
  }

  public static SettingsFactory create(AppModule module,
      Provider<RestApiFactory> webRequestProvider,
      Provider<FeatureConfig> flavorConstantsProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<DeviceInfo2> requestsHelperProvider) {
    return new SettingsFactory(module, webRequestProvider, flavorConstantsProvider, sharedPrefsProvider, requestsHelperProvider);
  }

  public static PairingRepository provideSettings(AppModule instance, RestApiFactory webRequest,
      FeatureConfig flavorConstants, UserPreferences sharedPrefs, DeviceInfo2 requestsHelper) {
    // A null from provideLogin becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideLogin(webRequest, flavorConstants, sharedPrefs, requestsHelper));
  }

  @Override
  public PairingRepository get() {
    // The order is requests, feature config, preferences, then device info, matching
    // provideSettings; each one is resolved again on every call.
    return provideSettings(module, webRequestProvider.get(), flavorConstantsProvider.get(), sharedPrefsProvider.get(), requestsHelperProvider.get());
  }
}
