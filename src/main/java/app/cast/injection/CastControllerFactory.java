/*
 * Builds a ChromecastView for dependency injection from nine providers: the cast controller, TV
 * API, cast view repository, Google Cast context, an integer feature level, a Gson instance, a
 * coroutine scope, user preferences and a stop marker flow. create stores the providers. get
 * resolves each of them once per call, and newCastController passes the resolved values to the
 * ChromecastView constructor in the order they are declared. Callers holding the values directly
 * can call newCastController and skip the providers.
 */
package app.cast.injection;

import com.google.android.gms.cast.framework.CastContext;
import com.google.gson.Gson;

import app.cast.ui.StopMarkerFlow;

import kotlinx.coroutines.CoroutineScope;

import app.tvapi.TvApi;

import app.prefs2.UserPreferences;

import app.chromecast.CastController;

import app.cast.CastViewRepository;

import javax.inject.Provider;

public final class CastControllerFactory implements Provider {
  private final Provider<CastController> mirrorHandlerProvider;
  private final Provider<TvApi> tvApiTransactionProvider;
  private final Provider<CastViewRepository> castDevicesRepositoryProvider;
  private final Provider<CastContext> castContextProvider;
  /**
   * Boxed Integer provider; its value is unboxed to the int featureLevel parameter when get runs.
   */
  private final Provider<Integer> featureLevelProvider;
  private final Provider<Gson> gsonProvider;
  private final Provider<CoroutineScope> scopeProvider;
  private final Provider<UserPreferences> sharedPrefsProvider;
  private final Provider<StopMarkerFlow> castStopMarkerEventProvider;
  public CastControllerFactory(Provider<CastController> mirrorHandlerProvider,
      Provider<TvApi> tvApiTransactionProvider,
      Provider<CastViewRepository> castDevicesRepositoryProvider,
      Provider<CastContext> castContextProvider, Provider<Integer> featureLevelProvider,
      Provider<Gson> gsonProvider, Provider<CoroutineScope> scopeProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<StopMarkerFlow> castStopMarkerEventProvider) {
    this.mirrorHandlerProvider = mirrorHandlerProvider;
    this.tvApiTransactionProvider = tvApiTransactionProvider;
    this.castDevicesRepositoryProvider = castDevicesRepositoryProvider;
    this.castContextProvider = castContextProvider;
    this.featureLevelProvider = featureLevelProvider;
    this.gsonProvider = gsonProvider;
    this.scopeProvider = scopeProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.castStopMarkerEventProvider = castStopMarkerEventProvider;
  }
  public static CastControllerFactory create(Provider<CastController> mirrorHandlerProvider,
      Provider<TvApi> tvApiTransactionProvider,
      Provider<CastViewRepository> castDevicesRepositoryProvider,
      Provider<CastContext> castContextProvider, Provider<Integer> featureLevelProvider,
      Provider<Gson> gsonProvider, Provider<CoroutineScope> scopeProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<StopMarkerFlow> castStopMarkerEventProvider) {
    return new CastControllerFactory(mirrorHandlerProvider, tvApiTransactionProvider, castDevicesRepositoryProvider, castContextProvider, featureLevelProvider, gsonProvider, scopeProvider, sharedPrefsProvider, castStopMarkerEventProvider);
  }
  /**
   * Takes featureLevel as a primitive int, so any Integer passed in is unboxed at the call site.
   */
  public static ChromecastView newCastController(CastController mirrorHandler, TvApi tvApi,
      CastViewRepository castDevicesRepository, CastContext castContext, int featureLevel, Gson gson,
      CoroutineScope scope, UserPreferences sharedPrefs, StopMarkerFlow castStopMarkerEvent) {
    return new ChromecastView(mirrorHandler, tvApi, castDevicesRepository, castContext, featureLevel, gson, scope, sharedPrefs, castStopMarkerEvent);
  }
  /**
   * Arguments are evaluated left to right, so the providers are queried in field order. A null
   * from featureLevelProvider throws NullPointerException during unboxing, before ChromecastView
   * is constructed. Each call returns a new ChromecastView.
   */
  @Override public ChromecastView get() {
    return newCastController(mirrorHandlerProvider.get(), tvApiTransactionProvider.get(), castDevicesRepositoryProvider.get(), castContextProvider.get(), featureLevelProvider.get(), gsonProvider.get(), scopeProvider.get(), sharedPrefsProvider.get(), castStopMarkerEventProvider.get());
  }
}
