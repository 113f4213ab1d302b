package app.di.app;

import javax.inject.Provider;
import wd.a0_2;
import wd.w_2;
import dagger.internal.Preconditions;

/**
 * Supplies the deep-link client from two interceptor providers of the same type, each fetched anew
 * on every get().
 */
public final class DeepLinkClientProvider implements Provider<a0_2> {
  private final NetworkModule module;

  private final Provider<w_2> loggingInterceptorProvider;

  private final Provider<w_2> deepLinkInterceptorProvider;

  public DeepLinkClientProvider(NetworkModule module,
      Provider<w_2> loggingInterceptorProvider,
      Provider<w_2> deepLinkInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.deepLinkInterceptorProvider = deepLinkInterceptorProvider;
  }

  @Override
  public a0_2 get() {
    return provideDeepLinkClient(module, loggingInterceptorProvider.get(), deepLinkInterceptorProvider.get());
  }

  public static DeepLinkClientProvider create(NetworkModule module,
      Provider<w_2> loggingInterceptorProvider,
      Provider<w_2> deepLinkInterceptorProvider) {
    return new DeepLinkClientProvider(module, loggingInterceptorProvider, deepLinkInterceptorProvider);
  }

  /**
   * Both parameters are w_2, so swapping them still compiles. The logging interceptor goes first
   * and the deep-link one second.
   */
  public static a0_2 provideDeepLinkClient(NetworkModule module,
      w_2 loggingInterceptor, w_2 deepLinkInterceptor) {
    return Preconditions.checkNotNullFromProvides(module.provideDeepLinkOkHttpClient(loggingInterceptor, deepLinkInterceptor));
  }
}
