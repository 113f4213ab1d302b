/*
 * Builds DemoLoginApi objects from an OkHttpClient, a Gson and a DeviceInfoProvider. They come
 * either lazily, through three providers passed to create, or directly, through newInstance.
 */
package app.auth;

import com.google.gson.Gson;

import app.login.support.DeviceInfoProvider;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

public final class ApiServiceFactory implements Provider<DemoLoginApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<DeviceInfoProvider> deviceInfoProvider;

  public ApiServiceFactory(Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider,
      Provider<DeviceInfoProvider> deviceInfoProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public DemoLoginApi get() {
    // Java evaluates arguments left to right, so the client, Gson and device-info providers are
    // asked in that order, and every call builds a new DemoLoginApi.
    return newInstance(okHttpClientProvider.get(), gsonProvider.get(), deviceInfoProvider.get());
  }

  public static ApiServiceFactory create(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Gson> gsonProvider, Provider<DeviceInfoProvider> deviceInfoProvider) {
    return new ApiServiceFactory(okHttpClientProvider, gsonProvider, deviceInfoProvider);
  }

  /**
   * Lets callers that already hold the three dependencies skip the providers, and get funnels into
   * this same constructor call.
   */
  public static DemoLoginApi newInstance(OkHttpClient okHttpClient, Gson gson,
      DeviceInfoProvider deviceInfo) {
    return new DemoLoginApi(okHttpClient, gson, deviceInfo);
  }
}
