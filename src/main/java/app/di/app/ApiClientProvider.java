/*
 * Supplies an OkHttpClient built by NetworkModule.provideOkHttpClient from a user-agent
 * interceptor and a logging interceptor. get() pulls one instance from each dependency provider on
 * every call and hands them to the static provideApiClient, which rejects a null client. This
 * class keeps no client of its own.
 */
package app.di.app;

import javax.inject.Provider;
import http.UserAgentInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.Interceptor;
import dagger.internal.Preconditions;

public final class ApiClientProvider implements Provider<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;

  private final Provider<Interceptor> loggingInterceptorProvider;

  public ApiClientProvider(NetworkModule module,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<Interceptor> loggingInterceptorProvider) {
    this.module = module;
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideApiClient(module, userAgentInterceptorProvider.get(), loggingInterceptorProvider.get());
  }

  public static ApiClientProvider create(NetworkModule module,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<Interceptor> loggingInterceptorProvider) {
    return new ApiClientProvider(module, userAgentInterceptorProvider, loggingInterceptorProvider);
  }

  /**
   * Static form of get(), usable without a provider instance. checkNotNullFromProvides throws
   * NullPointerException if the module returns null, so null never reaches the caller.
   */
  public static OkHttpClient provideApiClient(NetworkModule module,
      UserAgentInterceptor userAgentInterceptor, Interceptor loggingInterceptor) {
    return Preconditions.checkNotNullFromProvides(module.provideOkHttpClient(userAgentInterceptor, loggingInterceptor));
  }
}
