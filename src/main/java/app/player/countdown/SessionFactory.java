/*
 * Creates StopMarkerController objects from five collaborators: an AppComponent, a
 * MemberSelectionUseCase, a coroutine scope, a download repository and user preferences. create
 * stores one provider per collaborator; get resolves them in that order and passes the values to
 * the static newInstance, which calls the controller's constructor. The same five-argument order
 * is used in the constructor, create, newInstance and get, so a change to the controller's
 * constructor has to be made in all four.
 */
package app.player.countdown;

import app.controllers.MemberSelectionUseCase;

import javax.inject.Provider;

import app.di3.AppComponent;

import kotlinx.coroutines.CoroutineScope;

import app.prefs2.UserPreferences;

import app.download.db.DownloadRepository;

public final class SessionFactory implements Provider<StopMarkerController> {
  private final Provider<AppComponent> dpProvider;

  private final Provider<MemberSelectionUseCase> markersControllerProvider;

  /**
   * The scope is only forwarded; this factory neither launches work on it nor cancels it.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<DownloadRepository> downloadsDaoAccessProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  public SessionFactory(Provider<AppComponent> dpProvider,
      Provider<MemberSelectionUseCase> markersControllerProvider,
      Provider<CoroutineScope> scopeProvider,
      Provider<DownloadRepository> downloadsDaoAccessProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    this.dpProvider = dpProvider;
    this.markersControllerProvider = markersControllerProvider;
    this.scopeProvider = scopeProvider;
    this.downloadsDaoAccessProvider = downloadsDaoAccessProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static SessionFactory create(Provider<AppComponent> dpProvider,
      Provider<MemberSelectionUseCase> markersControllerProvider,
      Provider<CoroutineScope> scopeProvider,
      Provider<DownloadRepository> downloadsDaoAccessProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    return new SessionFactory(dpProvider, markersControllerProvider, scopeProvider, downloadsDaoAccessProvider, sharedPrefsProvider);
  }

  /**
   * Lets code that already holds the five values build a controller without providers; no checks
   * are added.
   */
  public static StopMarkerController newInstance(AppComponent dp,
      MemberSelectionUseCase markersController, CoroutineScope scope,
      DownloadRepository downloadsDaoAccess, UserPreferences sharedPrefs) {
    return new StopMarkerController(dp, markersController, scope, downloadsDaoAccess, sharedPrefs);
  }

  @Override
  public StopMarkerController get() {
    // Each call resolves all five providers left to right and returns a new controller; if a
    // provider throws, the ones after it are not called.
    return newInstance(dpProvider.get(), markersControllerProvider.get(), scopeProvider.get(), downloadsDaoAccessProvider.get(), sharedPrefsProvider.get());
  }
}
