package app.auth;

import com.google.gson.Gson;

import app.login.support.DeviceInfoProvider;
import gd.a_2;
import wd.a0_2;

/**
 * Builds a new DemoLoginApi on each get() call; whether the client, Gson and device info are
 * shared depends only on their providers.
 */
public final class ApiServiceFactory implements a_2<DemoLoginApi> {
  private final a_2<a0_2> okHttpClientProvider;

  private final a_2<Gson> gsonProvider;

  private final a_2<DeviceInfoProvider> deviceInfoProvider;

  public ApiServiceFactory(a_2<a0_2> okHttpClientProvider, a_2<Gson> gsonProvider,
      a_2<DeviceInfoProvider> deviceInfoProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public DemoLoginApi get() {
    return newInstance(okHttpClientProvider.get(), gsonProvider.get(), deviceInfoProvider.get());
  }

  public static ApiServiceFactory create(a_2<a0_2> okHttpClientProvider,
      a_2<Gson> gsonProvider, a_2<DeviceInfoProvider> deviceInfoProvider) {
    return new ApiServiceFactory(okHttpClientProvider, gsonProvider, deviceInfoProvider);
  }

  /**
   * Argument order must match the DemoLoginApi constructor.
   */
  public static DemoLoginApi newInstance(a0_2 okHttpClient, Gson gson,
      DeviceInfoProvider deviceInfo) {
    return new DemoLoginApi(okHttpClient, gson, deviceInfo);
  }
}
