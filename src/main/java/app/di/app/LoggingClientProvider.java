/*
 * Supplies an OkHttpClient from NetworkModule.provideLoggingOkHttpClient, whose only dependency is
 * a logging interceptor. Each get() fetches a value from the interceptor provider and routes it
 * through provideLoggingClient, where a null client from the module is turned into a
 * NullPointerException.
 */
package app.di.app;

import javax.inject.Provider;
import okhttp3.OkHttpClient;
import okhttp3.Interceptor;
import dagger.internal.Preconditions;

public final class LoggingClientProvider implements Provider<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Interceptor> loggingInterceptorProvider;

  public LoggingClientProvider(NetworkModule module,
      Provider<Interceptor> loggingInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Nothing is stored, so every call repeats the module call with whatever the interceptor
    // provider returns at that moment.
    return provideLoggingClient(module, loggingInterceptorProvider.get());
  }

  public static LoggingClientProvider create(NetworkModule module,
      Provider<Interceptor> loggingInterceptorProvider) {
    return new LoggingClientProvider(module, loggingInterceptorProvider);
  }

  public static OkHttpClient provideLoggingClient(NetworkModule module,
      Interceptor loggingInterceptor) {
    return Preconditions.checkNotNullFromProvides(module.provideLoggingOkHttpClient(loggingInterceptor));
  }
}
