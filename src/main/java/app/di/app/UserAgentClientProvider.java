package app.di.app;

import gd.a_2;
import http.UserAgentInterceptor;
import wd.a0_2;
import wd.w_2;
import xb.e_2;

/**
 * Supplies the user-agent client; get() asks both providers again on every call.
 */
public final class UserAgentClientProvider implements a_2<a0_2> {
  private final NetworkModule module;

  private final a_2<w_2> loggingInterceptorProvider;

  private final a_2<UserAgentInterceptor> userAgentInterceptorProvider;

  public UserAgentClientProvider(NetworkModule module,
      a_2<w_2> loggingInterceptorProvider,
      a_2<UserAgentInterceptor> userAgentInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
  }

  @Override
  public a0_2 get() {
    return provideUserAgentClient(module, loggingInterceptorProvider.get(), userAgentInterceptorProvider.get());
  }

  public static UserAgentClientProvider create(NetworkModule module,
      a_2<w_2> loggingInterceptorProvider,
      a_2<UserAgentInterceptor> userAgentInterceptorProvider) {
    return new UserAgentClientProvider(module, loggingInterceptorProvider, userAgentInterceptorProvider);
  }

  /**
   * The order here is logging first and user agent second, the reverse of ApiClientProvider. Each
   * matches the module method it calls, so keep each as it stands.
   */
  public static a0_2 provideUserAgentClient(NetworkModule module,
      w_2 loggingInterceptor, UserAgentInterceptor userAgentInterceptor) {
    return e_2.e(module.provideUserAgentOkHttpClient(loggingInterceptor, userAgentInterceptor));
  }
}
