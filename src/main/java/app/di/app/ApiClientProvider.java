package app.di.app;

import gd.a_2;
import http.UserAgentInterceptor;
import wd.a0_2;
import wd.w_2;
import xb.e_2;

/**
 * Supplies the API client from NetworkModule.provideOkHttpClient. get() asks both injected
 * providers again on every call, so whether instances are shared depends on those providers.
 */
public final class ApiClientProvider implements a_2<a0_2> {
  private final NetworkModule module;

  private final a_2<UserAgentInterceptor> userAgentInterceptorProvider;

  private final a_2<w_2> loggingInterceptorProvider;

  public ApiClientProvider(NetworkModule module,
      a_2<UserAgentInterceptor> userAgentInterceptorProvider,
      a_2<w_2> loggingInterceptorProvider) {
    this.module = module;
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public a0_2 get() {
    return provideApiClient(module, userAgentInterceptorProvider.get(), loggingInterceptorProvider.get());
  }

  public static ApiClientProvider create(NetworkModule module,
      a_2<UserAgentInterceptor> userAgentInterceptorProvider,
      a_2<w_2> loggingInterceptorProvider) {
    return new ApiClientProvider(module, userAgentInterceptorProvider, loggingInterceptorProvider);
  }

  /**
   * Arguments go to the module in its own order, with the user-agent interceptor first.
   */
  public static a0_2 provideApiClient(NetworkModule module,
      UserAgentInterceptor userAgentInterceptor, w_2 loggingInterceptor) {
    return e_2.e(module.provideOkHttpClient(userAgentInterceptor, loggingInterceptor));
  }
}
