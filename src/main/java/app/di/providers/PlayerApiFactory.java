/*
 * Builds a PlayerApi with PlayerApiModule.createPlayerApi from three interceptors and a base URL
 * string. get() pulls the logging interceptor, the user-agent interceptor, the
 * BackoffAuthInterceptor and the base URL from their providers in that order and forwards them
 * unchanged, leaving it to the module to decide how they are combined. A null PlayerApi from the
 * module becomes a NullPointerException.
 */
package app.di.providers;

import http.BackoffAuthInterceptor;
import http.UserAgentInterceptor;

import javax.inject.Provider;

import okhttp3.Interceptor;

import dagger.internal.Preconditions;

import app.tvapi2.PlayerApi;

public final class PlayerApiFactory implements Provider<PlayerApi> {
  private final PlayerApiModule module;
  /**
   * Typed as a plain OkHttp Interceptor, the type that LoggingInterceptorFactory in this package
   * produces.
   */
  private final Provider<Interceptor> loggingInterceptorProvider;
  private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;
  private final Provider<BackoffAuthInterceptor> tokenInterceptorProvider;
  /**
   * The base URL string is passed through as given, and nothing in this class checks it for
   * emptiness or format.
   */
  private final Provider<String> tvapiBaseUrlProvider;

  public PlayerApiFactory(PlayerApiModule module, Provider<Interceptor> loggingInterceptorProvider, 
                          Provider<UserAgentInterceptor> userAgentInterceptorProvider,
                          Provider<BackoffAuthInterceptor> tokenInterceptorProvider,
                          Provider<String> tvapiBaseUrlProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
    this.tokenInterceptorProvider = tokenInterceptorProvider;
    this.tvapiBaseUrlProvider = tvapiBaseUrlProvider;
  }

  public static PlayerApiFactory create(PlayerApiModule module, Provider<Interceptor> loggingInterceptorProvider, 
                                        Provider<UserAgentInterceptor> userAgentInterceptorProvider,
                                        Provider<BackoffAuthInterceptor> tokenInterceptorProvider,
                                        Provider<String> tvapiBaseUrlProvider) {
    return new PlayerApiFactory(module, loggingInterceptorProvider, userAgentInterceptorProvider,
                                tokenInterceptorProvider, tvapiBaseUrlProvider);
  }

  public static PlayerApi providePlayerApi(PlayerApiModule instance, Interceptor loggingInterceptor,
                                           UserAgentInterceptor userAgentInterceptor,
                                           BackoffAuthInterceptor tokenInterceptor,
                                           String tvapiBaseUrl) {
    // Only the module result is null-checked; the four arguments reach createPlayerApi exactly as
    // received.
    return Preconditions.checkNotNull(instance.createPlayerApi(loggingInterceptor, userAgentInterceptor,
                                                      tokenInterceptor, tvapiBaseUrl));
  }

  @Override
  public PlayerApi get() {
    return providePlayerApi(module, loggingInterceptorProvider.get(), userAgentInterceptorProvider.get(),
                            tokenInterceptorProvider.get(), tvapiBaseUrlProvider.get());
  }
}
