package app.di.app;

import javax.inject.Provider;
import wd.a0_2;
import wd.w_2;
import dagger.internal.Preconditions;

/**
 * Supplies a client built from the logging interceptor alone. Each get() fetches that interceptor
 * anew from its provider.
 */
public final class LoggingClientProvider implements Provider<a0_2> {
  private final NetworkModule module;

  private final Provider<w_2> loggingInterceptorProvider;

  public LoggingClientProvider(NetworkModule module,
      Provider<w_2> loggingInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public a0_2 get() {
    return provideLoggingClient(module, loggingInterceptorProvider.get());
  }

  public static LoggingClientProvider create(NetworkModule module,
      Provider<w_2> loggingInterceptorProvider) {
    return new LoggingClientProvider(module, loggingInterceptorProvider);
  }

  /**
   * Static, so it can be called without creating a provider.
   */
  public static a0_2 provideLoggingClient(NetworkModule module,
      w_2 loggingInterceptor) {
    return Preconditions.checkNotNullFromProvides(module.provideLoggingOkHttpClient(loggingInterceptor));
  }
}
