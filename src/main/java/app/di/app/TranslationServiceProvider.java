/*
 * Supplies a TranslationApiSource built by NetworkModule.provideTranslationRequest from a logging
 * interceptor, a user-agent interceptor, UserPreferences and an endpoint string. Each get() call
 * pulls all four from their providers in that order and forwards them to the static
 * provideTranslationService, which throws NullPointerException if the module returns null. Its
 * output type is the input that TranslationRequestProvider turns into a TranslationApi.
 */
package app.di.app;

import javax.inject.Provider;
import http.UserAgentInterceptor;
import app.prefs2.UserPreferences;
import app.di.prefs.TranslationApiSource;
import okhttp3.Interceptor;
import dagger.internal.Preconditions;

public final class TranslationServiceProvider implements Provider<TranslationApiSource> {
  private final NetworkModule module;

  private final Provider<Interceptor> loggingInterceptorProvider;

  private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  /**
   * Any Provider<String> fits here, the same type SessionManagerProvider takes for its endpoint,
   * so the URL received depends on what the caller passes.
   */
  private final Provider<String> endpointProvider;

  public TranslationServiceProvider(NetworkModule module,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<UserPreferences> sharedPrefsProvider, Provider<String> endpointProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.endpointProvider = endpointProvider;
  }

  @Override
  public TranslationApiSource get() {
    return provideTranslationService(module, loggingInterceptorProvider.get(), userAgentInterceptorProvider.get(), sharedPrefsProvider.get(), endpointProvider.get());
  }

  public static TranslationServiceProvider create(NetworkModule module,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<UserPreferences> sharedPrefsProvider, Provider<String> endpointProvider) {
    return new TranslationServiceProvider(module, loggingInterceptorProvider, userAgentInterceptorProvider, sharedPrefsProvider, endpointProvider);
  }

  /**
   * Static entry point that skips the providers: callers supply the four values directly, in the
   * module method's order.
   */
  public static TranslationApiSource provideTranslationService(NetworkModule module,
      Interceptor loggingInterceptor, UserAgentInterceptor userAgentInterceptor,
      UserPreferences sharedPrefs, String endpoint) {
    return Preconditions.checkNotNullFromProvides(module.provideTranslationRequest(loggingInterceptor, userAgentInterceptor, sharedPrefs, endpoint));
  }
}
