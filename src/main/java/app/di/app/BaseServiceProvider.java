/*
 * Supplies a SessionValidator built by NetworkModule.provideSessionValidator from four inputs: a
 * SuccessHeaderInterceptor, a user-agent interceptor, a logging interceptor and a base URL string.
 * get() reads each of the four dependency providers once per call, in that order, and passes the
 * values to the static provideBaseService, which refuses a null result. Nothing is cached here, so
 * each get() reaches the module again.
 */
package app.di.app;

import javax.inject.Provider;
import http.SuccessHeaderInterceptor;
import http.UserAgentInterceptor;
import okhttp3.Interceptor;
import dagger.internal.Preconditions;

public final class BaseServiceProvider implements Provider<SessionValidator> {
  private final NetworkModule module;

  /**
   * Held under a token-validator name but typed as SuccessHeaderInterceptor. It feeds the first
   * argument of provideSessionValidator.
   */
  private final Provider<SuccessHeaderInterceptor> tokenValidatorInterceptorProvider;

  private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;

  private final Provider<Interceptor> loggingInterceptorProvider;

  private final Provider<String> baseUrlProvider;

  public BaseServiceProvider(NetworkModule module,
      Provider<SuccessHeaderInterceptor> tokenValidatorInterceptorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<Interceptor> loggingInterceptorProvider, Provider<String> baseUrlProvider) {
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
      Provider<SuccessHeaderInterceptor> tokenValidatorInterceptorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<Interceptor> loggingInterceptorProvider, Provider<String> baseUrlProvider) {
    return new BaseServiceProvider(module, tokenValidatorInterceptorProvider, userAgentInterceptorProvider, loggingInterceptorProvider, baseUrlProvider);
  }

  /**
   * A null return from the module becomes a NullPointerException here instead of reaching the
   * caller. The argument order must match the module method, with baseUrl last.
   */
  public static SessionValidator provideBaseService(NetworkModule module,
      SuccessHeaderInterceptor tokenValidatorInterceptor, UserAgentInterceptor userAgentInterceptor,
      Interceptor loggingInterceptor, String baseUrl) {
    return Preconditions.checkNotNullFromProvides(module.provideSessionValidator(tokenValidatorInterceptor, userAgentInterceptor, loggingInterceptor, baseUrl));
  }
}
