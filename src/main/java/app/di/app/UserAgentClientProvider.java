/*
 * Supplies an OkHttpClient from NetworkModule.provideUserAgentOkHttpClient using a logging
 * interceptor and a user-agent interceptor. get() fetches one value from each provider on every
 * call and passes them, logging first, to the static provideUserAgentClient, which throws
 * NullPointerException instead of returning a null client. ApiClientProvider's module call takes
 * the user-agent interceptor first; this one takes the logging interceptor first.
 */
package app.di.app;

import javax.inject.Provider;
import http.UserAgentInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.Interceptor;
import dagger.internal.Preconditions;

public final class UserAgentClientProvider implements Provider<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Interceptor> loggingInterceptorProvider;

  private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;

  public UserAgentClientProvider(NetworkModule module,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Caches nothing. Each call reaches the module again with fresh provider values.
    return provideUserAgentClient(module, loggingInterceptorProvider.get(), userAgentInterceptorProvider.get());
  }

  public static UserAgentClientProvider create(NetworkModule module,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider) {
    return new UserAgentClientProvider(module, loggingInterceptorProvider, userAgentInterceptorProvider);
  }

  public static OkHttpClient provideUserAgentClient(NetworkModule module,
      Interceptor loggingInterceptor, UserAgentInterceptor userAgentInterceptor) {
    return Preconditions.checkNotNullFromProvides(module.provideUserAgentOkHttpClient(loggingInterceptor, userAgentInterceptor));
  }
}
