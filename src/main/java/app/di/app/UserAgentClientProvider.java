package app.di.app;

import javax.inject.Provider;
import http.UserAgentInterceptor;
import wd.a0_2;
import wd.w_2;
import dagger.internal.Preconditions;

/**
 * Supplies the user-agent client; get() asks both providers again on every call.
 */
public final class UserAgentClientProvider implements Provider<a0_2> {
  private final NetworkModule module;

  private final Provider<w_2> loggingInterceptorProvider;

  private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;

  public UserAgentClientProvider(NetworkModule module,
      Provider<w_2> loggingInterceptorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
  }

  @Override
  public a0_2 get() {
    return provideUserAgentClient(module, loggingInterceptorProvider.get(), userAgentInterceptorProvider.get());
  }

  public static UserAgentClientProvider create(NetworkModule module,
      Provider<w_2> loggingInterceptorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider) {
    return new UserAgentClientProvider(module, loggingInterceptorProvider, userAgentInterceptorProvider);
  }

  /**
   * The order here is logging first and user agent second, the reverse of ApiClientProvider. Each
   * matches the module method it calls, so keep each as it stands.
   */
  public static a0_2 provideUserAgentClient(NetworkModule module,
      w_2 loggingInterceptor, UserAgentInterceptor userAgentInterceptor) {
    return Preconditions.checkNotNullFromProvides(module.provideUserAgentOkHttpClient(loggingInterceptor, userAgentInterceptor));
  }
}
