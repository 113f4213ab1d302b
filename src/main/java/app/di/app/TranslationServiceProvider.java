package app.di.app;

import gd.a_2;
import http.UserAgentInterceptor;
import app.prefs2.UserPreferences;
import app.di.prefs.TranslationApiSource;
import wd.w_2;
import xb.e_2;

/**
 * Supplies TranslationApiSource through NetworkModule.provideTranslationRequest.
 * TranslationRequestProvider then turns that source into a TranslationApi.
 */
public final class TranslationServiceProvider implements a_2<TranslationApiSource> {
  private final NetworkModule module;

  private final a_2<w_2> loggingInterceptorProvider;

  private final a_2<UserAgentInterceptor> userAgentInterceptorProvider;

  private final a_2<UserPreferences> sharedPrefsProvider;

  private final a_2<String> endpointProvider;

  public TranslationServiceProvider(NetworkModule module,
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
  public TranslationApiSource get() {
    return provideTranslationService(module, loggingInterceptorProvider.get(), userAgentInterceptorProvider.get(), sharedPrefsProvider.get(), endpointProvider.get());
  }

  public static TranslationServiceProvider create(NetworkModule module,
      a_2<w_2> loggingInterceptorProvider,
      a_2<UserAgentInterceptor> userAgentInterceptorProvider,
      a_2<UserPreferences> sharedPrefsProvider, a_2<String> endpointProvider) {
    return new TranslationServiceProvider(module, loggingInterceptorProvider, userAgentInterceptorProvider, sharedPrefsProvider, endpointProvider);
  }

  /**
   * Same parameter list as SessionManagerProvider. The endpoint is a bare String, so only the
   * provider passed at construction decides which endpoint is used; it is fetched again on each
   * get().
   */
  public static TranslationApiSource provideTranslationService(NetworkModule module,
      w_2 loggingInterceptor, UserAgentInterceptor userAgentInterceptor,
      UserPreferences sharedPrefs, String endpoint) {
    return e_2.e(module.provideTranslationRequest(loggingInterceptor, userAgentInterceptor, sharedPrefs, endpoint));
  }
}
