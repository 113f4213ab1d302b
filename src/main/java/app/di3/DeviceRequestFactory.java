/*
 * Produces a LoginApi by passing five resolved dependencies to the module's
 * provideParingTransaction method. The constructor and create() only store the Providers, and
 * nothing is resolved until get(). get() resolves all five on each call and funnels them through
 * the static provideDeviceRequest, which callers holding ready values can also use.
 */
package app.di3;

import app.config.FeatureConfig;
import app.di.prefs.DeviceInfo2;
import app.di.prefs.RestApiFactory;
import app.prefs2.UserPreferences;
import app.tvapi.LoginApi;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class DeviceRequestFactory implements Provider<LoginApi> {
  private final AppModule module;

  private final Provider<RestApiFactory> webRequestProvider;

  private final Provider<DeviceInfo2> requestsHelperProvider;

  /**
   * Written with its full package name because the import list does not bring this type in.
   */
  private final Provider<app.login.support.DeviceInfoProvider> deviceInfoProvider;

  private final Provider<FeatureConfig> flavorConstantsProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  public DeviceRequestFactory(AppModule module, Provider<RestApiFactory> webRequestProvider,
      Provider<DeviceInfo2> requestsHelperProvider,
      Provider<app.login.support.DeviceInfoProvider> deviceInfoProvider,
      Provider<FeatureConfig> flavorConstantsProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    this.module = module;
    this.webRequestProvider = webRequestProvider;
    this.requestsHelperProvider = requestsHelperProvider;
    this.deviceInfoProvider = deviceInfoProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static DeviceRequestFactory create(AppModule module,
      Provider<RestApiFactory> webRequestProvider,
      Provider<DeviceInfo2> requestsHelperProvider,
      Provider<app.login.support.DeviceInfoProvider> deviceInfoProvider,
      Provider<FeatureConfig> flavorConstantsProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    return new DeviceRequestFactory(module, webRequestProvider, requestsHelperProvider, deviceInfoProvider, flavorConstantsProvider, sharedPrefsProvider);
  }

  /**
   * Static form for callers that already hold the five values; it bypasses the Providers but keeps
   * the null check.
   */
  public static LoginApi provideDeviceRequest(AppModule instance, RestApiFactory webRequest,
      DeviceInfo2 requestsHelper, app.login.support.DeviceInfoProvider deviceInfo,
      FeatureConfig flavorConstants, UserPreferences sharedPrefs) {
    // A null LoginApi from the module becomes a NullPointerException here rather than a null
    // injection.
    return Preconditions.checkNotNullFromProvides(instance.provideParingTransaction(webRequest, requestsHelper, deviceInfo, flavorConstants, sharedPrefs));
  }

  @Override
  public LoginApi get() {
    // The five Providers are resolved left to right in parameter order, and a Provider that throws
    // stops the ones after it from being called.
    return provideDeviceRequest(module, webRequestProvider.get(), requestsHelperProvider.get(), deviceInfoProvider.get(), flavorConstantsProvider.get(), sharedPrefsProvider.get());
  }
}
