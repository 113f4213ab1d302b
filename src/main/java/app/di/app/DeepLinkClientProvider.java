/*
 * Supplies an OkHttpClient built by NetworkModule.provideDeepLinkOkHttpClient from a logging
 * interceptor and a deep-link interceptor. get() draws one value from each provider per call and
 * forwards them through the static provideDeepLinkClient, which throws NullPointerException if the
 * module yields null.
 */
package app.di.app;

import javax.inject.Provider;
import okhttp3.OkHttpClient;
import okhttp3.Interceptor;
import dagger.internal.Preconditions;

public final class DeepLinkClientProvider implements Provider<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Interceptor> loggingInterceptorProvider;

  /**
   * Has the same type as the logging provider, so the two are told apart only by constructor
   * position: the second Provider<Interceptor> argument lands here.
   */
  private final Provider<Interceptor> deepLinkInterceptorProvider;

  public DeepLinkClientProvider(NetworkModule module,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<Interceptor> deepLinkInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.deepLinkInterceptorProvider = deepLinkInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Keeps logging first and deep-link second, matching provideDeepLinkClient.
    return provideDeepLinkClient(module, loggingInterceptorProvider.get(), deepLinkInterceptorProvider.get());
  }

  public static DeepLinkClientProvider create(NetworkModule module,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<Interceptor> deepLinkInterceptorProvider) {
    return new DeepLinkClientProvider(module, loggingInterceptorProvider, deepLinkInterceptorProvider);
  }

  /**
   * Both parameters are Interceptor, so swapping them still compiles. The logging interceptor goes first
   * and the deep-link one second.
   */
  public static OkHttpClient provideDeepLinkClient(NetworkModule module,
      Interceptor loggingInterceptor, Interceptor deepLinkInterceptor) {
    return Preconditions.checkNotNullFromProvides(module.provideDeepLinkOkHttpClient(loggingInterceptor, deepLinkInterceptor));
  }
}
