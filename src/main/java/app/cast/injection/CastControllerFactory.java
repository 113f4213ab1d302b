package app.cast.injection;

import com.google.android.gms.cast.framework.CastContext;
import com.google.gson.Gson;

import app.cast.ui.StopMarkerFlow;

import pd.m0_2;

import app.tvapi.TvApi;

import app.prefs2.UserPreferences;

import app.chromecast.CastController;

import app.cast.CastViewRepository;

import gd.a_2;

/**
 * Builds a ChromecastView from the mirror handler, TV API, device repository, cast context,
 * feature level, Gson, scope, preferences and stop-marker flow.
 */
public final class CastControllerFactory implements a_2 {
  private final a_2<CastController> mirrorHandlerProvider;
  private final a_2<TvApi> tvApiTransactionProvider;
  private final a_2<CastViewRepository> castDevicesRepositoryProvider;
  private final a_2<CastContext> castContextProvider;
  private final a_2<Integer> featureLevelProvider;
  private final a_2<Gson> gsonProvider;
  private final a_2<m0_2> scopeProvider;
  private final a_2<UserPreferences> sharedPrefsProvider;
  private final a_2<StopMarkerFlow> castStopMarkerEventProvider;
  public CastControllerFactory(a_2<CastController> mirrorHandlerProvider,
      a_2<TvApi> tvApiTransactionProvider,
      a_2<CastViewRepository> castDevicesRepositoryProvider,
      a_2<CastContext> castContextProvider, a_2<Integer> featureLevelProvider,
      a_2<Gson> gsonProvider, a_2<m0_2> scopeProvider,
      a_2<UserPreferences> sharedPrefsProvider,
      a_2<StopMarkerFlow> castStopMarkerEventProvider) {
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
  public static CastControllerFactory create(a_2<CastController> mirrorHandlerProvider,
      a_2<TvApi> tvApiTransactionProvider,
      a_2<CastViewRepository> castDevicesRepositoryProvider,
      a_2<CastContext> castContextProvider, a_2<Integer> featureLevelProvider,
      a_2<Gson> gsonProvider, a_2<m0_2> scopeProvider,
      a_2<UserPreferences> sharedPrefsProvider,
      a_2<StopMarkerFlow> castStopMarkerEventProvider) {
    return new CastControllerFactory(mirrorHandlerProvider, tvApiTransactionProvider, castDevicesRepositoryProvider, castContextProvider, featureLevelProvider, gsonProvider, scopeProvider, sharedPrefsProvider, castStopMarkerEventProvider);
  }
  /**
   * Parameter order mirrors the ChromecastView constructor. When adding a dependency, keep both in
   * step, along with the provider order in get.
   */
  public static ChromecastView newCastController(CastController mirrorHandler, TvApi tvApi,
      CastViewRepository castDevicesRepository, CastContext castContext, int featureLevel, Gson gson,
      m0_2 scope, UserPreferences sharedPrefs, StopMarkerFlow castStopMarkerEvent) {
    return new ChromecastView(mirrorHandler, tvApi, castDevicesRepository, castContext, featureLevel, gson, scope, sharedPrefs, castStopMarkerEvent);
  }
  /**
   * Every call creates a new ChromecastView and asks each provider again. The feature level is
   * unboxed to int, so a null from its provider throws NullPointerException before construction.
   */
  @Override public ChromecastView get() {
    return newCastController(mirrorHandlerProvider.get(), tvApiTransactionProvider.get(), castDevicesRepositoryProvider.get(), castContextProvider.get(), featureLevelProvider.get(), gsonProvider.get(), scopeProvider.get(), sharedPrefsProvider.get(), castStopMarkerEventProvider.get());
  }
}
