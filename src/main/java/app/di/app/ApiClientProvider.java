package app.di.app;

import javax.inject.Provider;
import http.UserAgentInterceptor;
import wd.a0_2;
import wd.w_2;
import dagger.internal.Preconditions;

/**
 * Supplies the API client from NetworkModule.provideOkHttpClient. get() asks both injected
 * providers again on every call, so whether instances are shared depends on those providers.
 */
public final class ApiClientProvider implements Provider<a0_2> {
  private final NetworkModule module;

  private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;

  private final Provider<w_2> loggingInterceptorProvider;

  public ApiClientProvider(NetworkModule module,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<w_2> loggingInterceptorProvider) {
    this.module = module;
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public a0_2 get() {
    return provideApiClient(module, userAgentInterceptorProvider.get(), loggingInterceptorProvider.get());
  }

  public static ApiClientProvider create(NetworkModule module,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<w_2> loggingInterceptorProvider) {
    return new ApiClientProvider(module, userAgentInterceptorProvider, loggingInterceptorProvider);
  }

  /**
   * Arguments go to the module in its own order, with the user-agent interceptor first.
   */
  public static a0_2 provideApiClient(NetworkModule module,
      UserAgentInterceptor userAgentInterceptor, w_2 loggingInterceptor) {
    return Preconditions.checkNotNullFromProvides(module.provideOkHttpClient(userAgentInterceptor, loggingInterceptor));
  }
}
