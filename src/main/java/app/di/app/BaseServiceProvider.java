package app.di.app;

import gd.a_2;
import http.SuccessHeaderInterceptor;
import http.UserAgentInterceptor;
import wd.w_2;
import xb.e_2;

/**
 * Supplies the SessionValidator built by NetworkModule.provideSessionValidator. Every dependency,
 * the base URL included, is fetched on each get().
 */
public final class BaseServiceProvider implements a_2<SessionValidator> {
  private final NetworkModule module;

  private final a_2<SuccessHeaderInterceptor> tokenValidatorInterceptorProvider;

  private final a_2<UserAgentInterceptor> userAgentInterceptorProvider;

  private final a_2<w_2> loggingInterceptorProvider;

  private final a_2<String> baseUrlProvider;

  public BaseServiceProvider(NetworkModule module,
      a_2<SuccessHeaderInterceptor> tokenValidatorInterceptorProvider,
      a_2<UserAgentInterceptor> userAgentInterceptorProvider,
      a_2<w_2> loggingInterceptorProvider, a_2<String> baseUrlProvider) {
    this.module = module;
    this.tokenValidatorInterceptorProvider = tokenValidatorInterceptorProvider;
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public SessionValidator get() {
    return provideBaseService(module, tokenValidatorInterceptorProvider.get(), userAgentInterceptorProvider.get(), loggingInterceptorProvider.get(), baseUrlProvider.get());
  }

  public static BaseServiceProvider create(NetworkModule module,
      a_2<SuccessHeaderInterceptor> tokenValidatorInterceptorProvider,
      a_2<UserAgentInterceptor> userAgentInterceptorProvider,
      a_2<w_2> loggingInterceptorProvider, a_2<String> baseUrlProvider) {
    return new BaseServiceProvider(module, tokenValidatorInterceptorProvider, userAgentInterceptorProvider, loggingInterceptorProvider, baseUrlProvider);
  }

  /**
   * The module order is token validator, user agent, logging, base URL, matching the constructor.
   * baseUrl is a bare String, so any String provider passed in is accepted without a type check.
   */
  public static SessionValidator provideBaseService(NetworkModule module,
      SuccessHeaderInterceptor tokenValidatorInterceptor, UserAgentInterceptor userAgentInterceptor,
      w_2 loggingInterceptor, String baseUrl) {
    return e_2.e(module.provideSessionValidator(tokenValidatorInterceptor, userAgentInterceptor, loggingInterceptor, baseUrl));
  }
}
