/*
 * Supplies an OkHttp Interceptor by handing a RedirectInterceptor from the stored provider to the
 * DeepLinkModule's asInterceptor method. get() resolves the provider on each call, and
 * provideInterceptor rejects a null result with NullPointerException.
 */
package app.di.factory;

import app.di.notification.RedirectInterceptor;

import javax.inject.Provider;

import okhttp3.Interceptor;

import dagger.internal.Preconditions;

public final class ApiInterceptorFactory implements Provider<Interceptor> {
  private final DeepLinkModule module;

  private final Provider<RedirectInterceptor> interceptorProvider;

  public ApiInterceptorFactory(DeepLinkModule module,
      Provider<RedirectInterceptor> interceptorProvider) {
    this.module = module;
    this.interceptorProvider = interceptorProvider;
  }

  public static ApiInterceptorFactory create(DeepLinkModule module,
      Provider<RedirectInterceptor> interceptorProvider) {
    return new ApiInterceptorFactory(module, interceptorProvider);
  }

  public static Interceptor provideInterceptor(DeepLinkModule module,
      RedirectInterceptor interceptor) {
    // Callers receive whatever asInterceptor returns, typed as the plain okhttp3 Interceptor
    // interface.
    return Preconditions.checkNotNull(module.asInterceptor(interceptor));
  }

  @Override
  public Interceptor get() {
    return provideInterceptor(module, interceptorProvider.get());
  }
}
