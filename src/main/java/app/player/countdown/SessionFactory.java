package app.player.countdown;

import app.controllers.StopMarkerRepository;

import gd.a_2;

import app.di3.AppComponent;

import pd.m0_2;

import app.prefs2.UserPreferences;

import app.download.db.DownloadRepository;

/**
 * Creates a new StopMarkerController on every get(). The five dependencies are passed straight
 * through without checks, so a null from any provider reaches the controller constructor
 * unchanged.
 */
public final class SessionFactory implements a_2<StopMarkerController> {
  private final a_2<AppComponent> dpProvider;

  private final a_2<StopMarkerRepository> markersControllerProvider;

  private final a_2<m0_2> scopeProvider;

  private final a_2<DownloadRepository> downloadsDaoAccessProvider;

  private final a_2<UserPreferences> sharedPrefsProvider;

  public SessionFactory(a_2<AppComponent> dpProvider,
      a_2<StopMarkerRepository> markersControllerProvider,
      a_2<m0_2> scopeProvider,
      a_2<DownloadRepository> downloadsDaoAccessProvider,
      a_2<UserPreferences> sharedPrefsProvider) {
    this.dpProvider = dpProvider;
    this.markersControllerProvider = markersControllerProvider;
    this.scopeProvider = scopeProvider;
    this.downloadsDaoAccessProvider = downloadsDaoAccessProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static SessionFactory create(a_2<AppComponent> dpProvider,
      a_2<StopMarkerRepository> markersControllerProvider,
      a_2<m0_2> scopeProvider,
      a_2<DownloadRepository> downloadsDaoAccessProvider,
      a_2<UserPreferences> sharedPrefsProvider) {
    return new SessionFactory(dpProvider, markersControllerProvider, scopeProvider, downloadsDaoAccessProvider, sharedPrefsProvider);
  }

  /**
   * Parameter order mirrors the StopMarkerController constructor. When a dependency is added or
   * removed, change the fields, constructor, create, newInstance and get together.
   */
  public static StopMarkerController newInstance(AppComponent dp,
      StopMarkerRepository markersController, m0_2 scope,
      DownloadRepository downloadsDaoAccess, UserPreferences sharedPrefs) {
    return new StopMarkerController(dp, markersController, scope, downloadsDaoAccess, sharedPrefs);
  }

  @Override
  public StopMarkerController get() {
    // Providers are asked left to right, once per call.
    return newInstance(dpProvider.get(), markersControllerProvider.get(), scopeProvider.get(), downloadsDaoAccessProvider.get(), sharedPrefsProvider.get());
  }
}
