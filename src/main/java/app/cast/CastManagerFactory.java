/*
 * Supplies CastViewRepository objects from eight stored providers: a coroutine scope, user
 * preferences, the cast framework's CastContext, a MediaRouter, a MediaRouteSelector and three
 * Boolean flags. get() resolves every provider and passes the values to newInstance, which
 * constructs a new repository each time. The flags are resolved on every call, so a provider that
 * later returns a different value yields a repository built with that new value.
 */
package app.cast;

import androidx.mediarouter.media.MediaRouteSelector;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.framework.CastContext;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class CastManagerFactory implements Provider<CastViewRepository> {
  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<CastContext> castContextProvider;

  private final Provider<MediaRouter> routerProvider;

  private final Provider<MediaRouteSelector> mediaRouteSelectorProvider;

  /**
   * The three Boolean providers are told apart only by position; swapping two of them still
   * compiles and silently changes which flag the repository receives.
   */
  private final Provider<Boolean> isCastingEnabledProvider;

  private final Provider<Boolean> isChromecastEnabledProvider;

  private final Provider<Boolean> isPlayServicesAvailableProvider;

  public CastManagerFactory(Provider<CoroutineScope> scopeProvider,
      Provider<UserPreferences> sharedPrefsProvider, Provider<CastContext> castContextProvider,
      Provider<MediaRouter> routerProvider,
      Provider<MediaRouteSelector> mediaRouteSelectorProvider,
      Provider<Boolean> isCastingEnabledProvider, Provider<Boolean> isChromecastEnabledProvider,
      Provider<Boolean> isPlayServicesAvailableProvider) {
    this.scopeProvider = scopeProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.castContextProvider = castContextProvider;
    this.routerProvider = routerProvider;
    this.mediaRouteSelectorProvider = mediaRouteSelectorProvider;
    this.isCastingEnabledProvider = isCastingEnabledProvider;
    this.isChromecastEnabledProvider = isChromecastEnabledProvider;
    this.isPlayServicesAvailableProvider = isPlayServicesAvailableProvider;
  }

  public static CastManagerFactory create(Provider<CoroutineScope> scopeProvider,
      Provider<UserPreferences> sharedPrefsProvider, Provider<CastContext> castContextProvider,
      Provider<MediaRouter> routerProvider,
      Provider<MediaRouteSelector> mediaRouteSelectorProvider,
      Provider<Boolean> isCastingEnabledProvider, Provider<Boolean> isChromecastEnabledProvider,
      Provider<Boolean> isPlayServicesAvailableProvider) {
    return new CastManagerFactory(scopeProvider, sharedPrefsProvider, castContextProvider, routerProvider, mediaRouteSelectorProvider, isCastingEnabledProvider, isChromecastEnabledProvider, isPlayServicesAvailableProvider);
  }

  /**
   * Takes primitive booleans, so a null from one of the Boolean providers in get() fails with
   * NullPointerException during unboxing, before the repository is built.
   */
  public static CastViewRepository newInstance(CoroutineScope scope, UserPreferences sharedPrefs,
      CastContext castContext, MediaRouter router, MediaRouteSelector mediaRouteSelector,
      boolean isCastingEnabled, boolean isChromecastEnabled, boolean isPlayServicesAvailable) {
    return new CastViewRepository(scope, sharedPrefs, castContext, router, mediaRouteSelector, isCastingEnabled, isChromecastEnabled, isPlayServicesAvailable);
  }

  @Override
  public CastViewRepository get() {
    // Arguments are evaluated left to right, so the scope provider is queried first and the
    // play-services flag last; a provider that throws stops the build at that point.
    return newInstance(scopeProvider.get(), sharedPrefsProvider.get(), castContextProvider.get(), routerProvider.get(), mediaRouteSelectorProvider.get(), isCastingEnabledProvider.get(), isChromecastEnabledProvider.get(), isPlayServicesAvailableProvider.get());
  }
}
