package app.di3;

import app.config.FeatureConfig;
import app.di.prefs.DeviceInfo2;
import app.di.prefs.RestApiFactory;
import app.prefs2.UserPreferences;
import gd.a_2;
import xb.e_2;

/**
 * Provides the PairingRepository that WebServiceFactory takes as loginProvider. Because
 * WebServiceFactory resolves it inside its own get(), this module call repeats each time an
 * AppComponent is requested, unless outer scoping caches it.
 */
public final class SettingsFactory implements a_2<PairingRepository> {
  private final AppModule module;

  private final a_2<RestApiFactory> webRequestProvider;

  private final a_2<FeatureConfig> flavorConstantsProvider;

  private final a_2<UserPreferences> sharedPrefsProvider;

  private final a_2<DeviceInfo2> requestsHelperProvider;

  public SettingsFactory(AppModule module, a_2<RestApiFactory> webRequestProvider,
      a_2<FeatureConfig> flavorConstantsProvider,
      a_2<UserPreferences> sharedPrefsProvider,
      a_2<DeviceInfo2> requestsHelperProvider) {
    this.module = module;
    this.webRequestProvider = webRequestProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.requestsHelperProvider = requestsHelperProvider;
  }

  public static SettingsFactory create(AppModule module,
      a_2<RestApiFactory> webRequestProvider,
      a_2<FeatureConfig> flavorConstantsProvider,
      a_2<UserPreferences> sharedPrefsProvider,
      a_2<DeviceInfo2> requestsHelperProvider) {
    return new SettingsFactory(module, webRequestProvider, flavorConstantsProvider, sharedPrefsProvider, requestsHelperProvider);
  }

  public static PairingRepository provideSettings(AppModule instance, RestApiFactory webRequest,
      FeatureConfig flavorConstants, UserPreferences sharedPrefs, DeviceInfo2 requestsHelper) {
    return e_2.e(instance.provideLoginService(webRequest, flavorConstants, sharedPrefs, requestsHelper));
  }

  @Override
  public PairingRepository get() {
    return provideSettings(module, webRequestProvider.get(), flavorConstantsProvider.get(), sharedPrefsProvider.get(), requestsHelperProvider.get());
  }
}
