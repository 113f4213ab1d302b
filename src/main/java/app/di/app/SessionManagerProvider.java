/*
 * Supplies a SessionApi built by NetworkModule.provideSessionRestApi from a logging interceptor, a
 * user-agent interceptor, UserPreferences and an endpoint string. get() pulls all four from their
 * providers on every call and forwards them, in that order, to the static provideSessionManager,
 * which throws NullPointerException rather than return a null SessionApi.
 * TranslationServiceProvider takes the same four dependency types in the same order but calls a
 * different module method.
 */
package app.di.app;

import javax.inject.Provider;
import http.UserAgentInterceptor;
import app.prefs2.UserPreferences;
import tvapi.SessionApi;
import okhttp3.Interceptor;
import dagger.internal.Preconditions;

public final class SessionManagerProvider implements Provider<SessionApi> {
  private final NetworkModule module;

  private final Provider<Interceptor> loggingInterceptorProvider;

  private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  /**
   * A plain Provider<String> accepts any string-typed binding, so which endpoint arrives depends
   * on how the constructor is called, not on the type.
   */
  private final Provider<String> endpointProvider;

  public SessionManagerProvider(NetworkModule module,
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
  public SessionApi get() {
    return provideSessionManager(module, loggingInterceptorProvider.get(), userAgentInterceptorProvider.get(), sharedPrefsProvider.get(), endpointProvider.get());
  }

  public static SessionManagerProvider create(NetworkModule module,
      Provider<Interceptor> loggingInterceptorProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<UserPreferences> sharedPrefsProvider, Provider<String> endpointProvider) {
    return new SessionManagerProvider(module, loggingInterceptorProvider, userAgentInterceptorProvider, sharedPrefsProvider, endpointProvider);
  }

  public static SessionApi provideSessionManager(NetworkModule module,
      Interceptor loggingInterceptor, UserAgentInterceptor userAgentInterceptor,
      UserPreferences sharedPrefs, String endpoint) {
    return Preconditions.checkNotNullFromProvides(module.provideSessionRestApi(loggingInterceptor, userAgentInterceptor, sharedPrefs, endpoint));
  }
}
