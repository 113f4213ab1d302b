package app.di.app;

import gd.a_2;
import wd.a0_2;
import wd.w_2;
import xb.e_2;

/**
 * Supplies a client built from the logging interceptor alone. Each get() fetches that interceptor
 * anew from its provider.
 */
public final class LoggingClientProvider implements a_2<a0_2> {
  private final NetworkModule module;

  private final a_2<w_2> loggingInterceptorProvider;

  public LoggingClientProvider(NetworkModule module,
      a_2<w_2> loggingInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public a0_2 get() {
    return provideLoggingClient(module, loggingInterceptorProvider.get());
  }

  public static LoggingClientProvider create(NetworkModule module,
      a_2<w_2> loggingInterceptorProvider) {
    return new LoggingClientProvider(module, loggingInterceptorProvider);
  }

  /**
   * Static, so it can be called without creating a provider.
   */
  public static a0_2 provideLoggingClient(NetworkModule module,
      w_2 loggingInterceptor) {
    return e_2.e(module.provideLoggingOkHttpClient(loggingInterceptor));
  }
}
