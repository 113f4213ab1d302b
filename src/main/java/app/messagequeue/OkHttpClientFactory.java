/*
 * Supplies a DataProvider for injection by calling MessagingModule.createDataProvider with the
 * Application, an OkHttpClient and a user-agent string. get() resolves the three providers in
 * argument order and hands the values to the static provideClient. Callers that already hold the
 * values use provideClient directly, and in both paths a null from the module is rejected there
 * rather than passed on.
 */
package app.messagequeue;

import android.app.Application;

import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

public final class OkHttpClientFactory implements Provider<DataProvider> {
  private final MessagingModule module;

  private final Provider<Application> applicationProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<String> userAgentProvider;

  public OkHttpClientFactory(MessagingModule module, Provider<Application> applicationProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<String> userAgentProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.userAgentProvider = userAgentProvider;
  }

  public static OkHttpClientFactory create(MessagingModule module,
      Provider<Application> applicationProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<String> userAgentProvider) {
    return new OkHttpClientFactory(module, applicationProvider, okHttpClientProvider, userAgentProvider);
  }

  /**
   * Static form for callers that already hold the dependencies. The module's result goes through
   * Preconditions.checkNotNullFromProvides before it is returned.
   */
  public static DataProvider provideClient(MessagingModule instance, Application application,
      OkHttpClient okHttpClient, String userAgent) {
    return Preconditions.checkNotNullFromProvides(instance.createDataProvider(application, okHttpClient, userAgent));
  }

  @Override
  public DataProvider get() {
    // No caching happens here: every get() resolves all three providers and builds a DataProvider
    // through the module again.
    return provideClient(module, applicationProvider.get(), okHttpClientProvider.get(), userAgentProvider.get());
  }
}
