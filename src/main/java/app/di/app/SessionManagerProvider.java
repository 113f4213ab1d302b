package app.di.app;

import gd.a_2;
import http.UserAgentInterceptor;
import app.prefs2.UserPreferences;
import tvapi.SessionApi;
import wd.w_2;
import xb.e_2;

/**
 * Supplies SessionApi via NetworkModule.provideSessionRestApi. All four dependencies are fetched
 * on each get(), so the endpoint used is whatever endpointProvider returns at that moment.
 */
public final class SessionManagerProvider implements a_2<SessionApi> {
  private final NetworkModule module;

  private final a_2<w_2> loggingInterceptorProvider;

  private final a_2<UserAgentInterceptor> userAgentInterceptorProvider;

  private final a_2<UserPreferences> sharedPrefsProvider;

  private final a_2<String> endpointProvider;

  public SessionManagerProvider(NetworkModule module,
      a_2<w_2> loggingInterceptorProvider,
      a_2<UserAgentInterceptor> userAgentInterceptorProvider,
      a_2<UserPreferences> sharedPrefsProvider, a_2<String> endpointProvider) {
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
      a_2<w_2> loggingInterceptorProvider,
      a_2<UserAgentInterceptor> userAgentInterceptorProvider,
      a_2<UserPreferences> sharedPrefsProvider, a_2<String> endpointProvider) {
    return new SessionManagerProvider(module, loggingInterceptorProvider, userAgentInterceptorProvider, sharedPrefsProvider, endpointProvider);
  }

  /**
   * The endpoint is a bare String, so the type system cannot tell it from any other String
   * binding. The right provider must be passed at construction.
   */
  public static SessionApi provideSessionManager(NetworkModule module,
      w_2 loggingInterceptor, UserAgentInterceptor userAgentInterceptor,
      UserPreferences sharedPrefs, String endpoint) {
    return e_2.e(module.provideSessionRestApi(loggingInterceptor, userAgentInterceptor, sharedPrefs, endpoint));
  }
}
