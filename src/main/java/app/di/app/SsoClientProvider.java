package app.di.app;

import app.auth2.AuthInterceptor;
import gd.a_2;
import http.UserAgentInterceptor;
import wd.a0_2;
import wd.w_2;
import xb.e_2;

/**
 * Supplies the authenticated client from the logging, auth and user-agent interceptors, each
 * fetched anew on every get().
 */
public final class SsoClientProvider implements a_2<a0_2> {
  private final NetworkModule module;

  private final a_2<w_2> loggingInterceptorProvider;

  private final a_2<AuthInterceptor> ssoAuthenticatorProvider;

  private final a_2<UserAgentInterceptor> userAgentInterceptorProvider;

  public SsoClientProvider(NetworkModule module,
      a_2<w_2> loggingInterceptorProvider,
      a_2<AuthInterceptor> ssoAuthenticatorProvider,
      a_2<UserAgentInterceptor> userAgentInterceptorProvider) {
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
      a_2<w_2> loggingInterceptorProvider,
      a_2<AuthInterceptor> ssoAuthenticatorProvider,
      a_2<UserAgentInterceptor> userAgentInterceptorProvider) {
    return new SsoClientProvider(module, loggingInterceptorProvider, ssoAuthenticatorProvider, userAgentInterceptorProvider);
  }

  /**
   * The AuthInterceptor travels under the name ssoAuthenticator. The module receives logging, auth
   * and user agent in that order, matching the constructor.
   */
  public static a0_2 provideSsoClient(NetworkModule module,
      w_2 loggingInterceptor, AuthInterceptor ssoAuthenticator,
      UserAgentInterceptor userAgentInterceptor) {
    return e_2.e(module.provideAuthenticatedOkHttpClient(loggingInterceptor, ssoAuthenticator, userAgentInterceptor));
  }
}
