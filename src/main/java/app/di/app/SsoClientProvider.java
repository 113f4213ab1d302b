package app.di.app;

import app.auth2.AuthInterceptor;
import javax.inject.Provider;
import http.UserAgentInterceptor;
import wd.a0_2;
import wd.w_2;
import dagger.internal.Preconditions;

/**
 * Supplies the authenticated client from the logging, auth and user-agent interceptors, each
 * fetched anew on every get().
 */
public final class SsoClientProvider implements Provider<a0_2> {
  private final NetworkModule module;

  private final Provider<w_2> loggingInterceptorProvider;

  private final Provider<AuthInterceptor> ssoAuthenticatorProvider;

  private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;

  public SsoClientProvider(NetworkModule module,
      Provider<w_2> loggingInterceptorProvider,
      Provider<AuthInterceptor> ssoAuthenticatorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.ssoAuthenticatorProvider = ssoAuthenticatorProvider;
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
  }

  @Override
  public a0_2 get() {
    return provideSsoClient(module, loggingInterceptorProvider.get(), ssoAuthenticatorProvider.get(), userAgentInterceptorProvider.get());
  }

  public static SsoClientProvider create(NetworkModule module,
      Provider<w_2> loggingInterceptorProvider,
      Provider<AuthInterceptor> ssoAuthenticatorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider) {
    return new SsoClientProvider(module, loggingInterceptorProvider, ssoAuthenticatorProvider, userAgentInterceptorProvider);
  }

  /**
   * The AuthInterceptor travels under the name ssoAuthenticator. The module receives logging, auth
   * and user agent in that order, matching the constructor.
   */
  public static a0_2 provideSsoClient(NetworkModule module,
      w_2 loggingInterceptor, AuthInterceptor ssoAuthenticator,
      UserAgentInterceptor userAgentInterceptor) {
    return Preconditions.checkNotNullFromProvides(module.provideAuthenticatedOkHttpClient(loggingInterceptor, ssoAuthenticator, userAgentInterceptor));
  }
}
