/*
 * Each get() queries dpProvider and passes the AppComponent to
 * ActivityServicesModule.createLoggingInterceptor. A null interceptor from the module raises a
 * NullPointerException.
 */
package app.di.providers;

import app.di3.AppComponent;

import javax.inject.Provider;

import okhttp3.Interceptor;

import dagger.internal.Preconditions;

/**
 * Provides the Interceptor that PlayerApiFactory takes, built by the module from an
 * AppComponent.
 */
public final class LoggingInterceptorFactory implements Provider<Interceptor> {
  private final ActivityServicesModule module;
  private final Provider<AppComponent> dpProvider;

  public LoggingInterceptorFactory(ActivityServicesModule module, Provider<AppComponent> dpProvider) {
    this.module = module;
    this.dpProvider = dpProvider;
  }

  public static LoggingInterceptorFactory create(ActivityServicesModule module, Provider<AppComponent> dpProvider) {
    return new LoggingInterceptorFactory(module, dpProvider);
  }

  /**
   * Static, so an already resolved AppComponent can be passed directly. The null check still
   * covers the result.
   */
  public static Interceptor provideLoggingInterceptor(ActivityServicesModule instance, AppComponent dp) {
    return Preconditions.checkNotNull(instance.createLoggingInterceptor(dp));
  }

  @Override
  public Interceptor get() {
    // dpProvider is queried on every call and the module is called again, so this class retains no
    // interceptor.
    return provideLoggingInterceptor(module, dpProvider.get());
  }
}
