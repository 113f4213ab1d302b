/*
 * Supplies an OkHttpClient from NetworkModule.provideAuthenticatedOkHttpClient, combining a
 * logging interceptor, an AuthInterceptor and a user-agent interceptor. get() draws one value from
 * each of the three providers per call and passes them through the static provideSsoClient, where
 * a null client from the module becomes a NullPointerException. No client is held between calls.
 */
package app.di.app;

import app.auth2.AuthInterceptor;
import javax.inject.Provider;
import http.UserAgentInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.Interceptor;
import dagger.internal.Preconditions;

public final class SsoClientProvider implements Provider<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Interceptor> loggingInterceptorProvider;

  /**
   * Typed AuthInterceptor, so unlike the logging provider it cannot receive an arbitrary
   * Interceptor binding. It is passed to the module as the middle argument.
   */
  private final Provider<AuthInterceptor> ssoAuthenticatorProvider;

  private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;

  public SsoClientProvider(NetworkModule module,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<AuthInterceptor> ssoAuthenticatorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.ssoAuthenticatorProvider = ssoAuthenticatorProvider;
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // The argument order (logging, then auth, then user agent) must match provideSsoClient and the
    // module method.
    return provideSsoClient(module, loggingInterceptorProvider.get(), ssoAuthenticatorProvider.get(), userAgentInterceptorProvider.get());
  }

  public static SsoClientProvider create(NetworkModule module,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<AuthInterceptor> ssoAuthenticatorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider) {
    return new SsoClientProvider(module, loggingInterceptorProvider, ssoAuthenticatorProvider, userAgentInterceptorProvider);
  }

  public static OkHttpClient provideSsoClient(NetworkModule module,
      Interceptor loggingInterceptor, AuthInterceptor ssoAuthenticator,
      UserAgentInterceptor userAgentInterceptor) {
    return Preconditions.checkNotNullFromProvides(module.provideAuthenticatedOkHttpClient(loggingInterceptor, ssoAuthenticator, userAgentInterceptor));
  }
}
