package app.di3;

import app.config.FeatureConfig;
import app.di.prefs.DeviceInfo2;
import app.di.prefs.RestApiFactory;
import app.prefs2.UserPreferences;
import app.tvapi.LoginApi;
import gd.a_2;
import xb.e_2;

/**
 * Yields a LoginApi from the module's provideParingTransaction. It takes two device-info inputs:
 * DeviceInfo2 and app.login.support.DeviceInfoProvider, which is written fully qualified rather
 * than imported.
 */
public final class DeviceRequestFactory implements a_2<LoginApi> {
  private final AppModule module;

  private final a_2<RestApiFactory> webRequestProvider;

  private final a_2<DeviceInfo2> requestsHelperProvider;

  private final a_2<app.login.support.DeviceInfoProvider> deviceInfoProvider;

  private final a_2<FeatureConfig> flavorConstantsProvider;

  private final a_2<UserPreferences> sharedPrefsProvider;

  public DeviceRequestFactory(AppModule module, a_2<RestApiFactory> webRequestProvider,
      a_2<DeviceInfo2> requestsHelperProvider,
      a_2<app.login.support.DeviceInfoProvider> deviceInfoProvider,
      a_2<FeatureConfig> flavorConstantsProvider,
      a_2<UserPreferences> sharedPrefsProvider) {
    this.module = module;
    this.webRequestProvider = webRequestProvider;
    this.requestsHelperProvider = requestsHelperProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static DeviceRequestFactory create(AppModule module,
      a_2<RestApiFactory> webRequestProvider,
      a_2<DeviceInfo2> requestsHelperProvider,
      a_2<app.login.support.DeviceInfoProvider> deviceInfoProvider,
      a_2<FeatureConfig> flavorConstantsProvider,
      a_2<UserPreferences> sharedPrefsProvider) {
    return new DeviceRequestFactory(module, webRequestProvider, requestsHelperProvider, deviceInfoProvider, flavorConstantsProvider, sharedPrefsProvider);
  }

  public static LoginApi provideDeviceRequest(AppModule instance, RestApiFactory webRequest,
      DeviceInfo2 requestsHelper, app.login.support.DeviceInfoProvider deviceInfo,
      FeatureConfig flavorConstants, UserPreferences sharedPrefs) {
    return e_2.e(instance.provideParingTransaction(webRequest, requestsHelper, deviceInfo, flavorConstants, sharedPrefs));
  }

  @Override
  public LoginApi get() {
    // Providers resolve left to right, so requestsHelperProvider is read before
    // deviceInfoProvider. Swapping those two arguments would not compile, since their types
    // differ.
    return provideDeviceRequest(module, webRequestProvider.get(), requestsHelperProvider.get(), deviceInfoProvider.get(), flavorConstantsProvider.get(), sharedPrefsProvider.get());
  }
}
