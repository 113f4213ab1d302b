package app.di.app;

import gd.a_2;
import wd.a0_2;
import wd.w_2;
import xb.e_2;

/**
 * Supplies the deep-link client from two interceptor providers of the same type, each fetched anew
 * on every get().
 */
public final class DeepLinkClientProvider implements a_2<a0_2> {
  private final NetworkModule module;

  private final a_2<w_2> loggingInterceptorProvider;

  private final a_2<w_2> deepLinkInterceptorProvider;

  public DeepLinkClientProvider(NetworkModule module,
      a_2<w_2> loggingInterceptorProvider,
      a_2<w_2> deepLinkInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.deepLinkInterceptorProvider = deepLinkInterceptorProvider;
  }

  @Override
  public a0_2 get() {
    return provideDeepLinkClient(module, loggingInterceptorProvider.get(), deepLinkInterceptorProvider.get());
  }

  public static DeepLinkClientProvider create(NetworkModule module,
      a_2<w_2> loggingInterceptorProvider,
      a_2<w_2> deepLinkInterceptorProvider) {
    return new DeepLinkClientProvider(module, loggingInterceptorProvider, deepLinkInterceptorProvider);
  }

  /**
   * Both parameters are w_2, so swapping them still compiles. The logging interceptor goes first
   * and the deep-link one second.
   */
  public static a0_2 provideDeepLinkClient(NetworkModule module,
      w_2 loggingInterceptor, w_2 deepLinkInterceptor) {
    return e_2.e(module.provideDeepLinkOkHttpClient(loggingInterceptor, deepLinkInterceptor));
  }
}
