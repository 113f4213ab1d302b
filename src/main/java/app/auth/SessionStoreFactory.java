/*
 * Creates SsoLoginRepository objects from UserPreferences and a SessionHandler2, resolving both
 * providers only when get is called.
 */
package app.auth;

import app.base2.SessionHandler2;
import app.prefs2.UserPreferences;
import javax.inject.Provider;

public final class SessionStoreFactory implements Provider<SsoLoginRepository> {
  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<SessionHandler2> sessionHandlerProvider;

  public SessionStoreFactory(Provider<UserPreferences> sharedPrefsProvider,
      Provider<SessionHandler2> sessionHandlerProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.sessionHandlerProvider = sessionHandlerProvider;
  }

  @Override
  public SsoLoginRepository get() {
    // Preferences are fetched before the session handler, and a fresh repository is built on every
    // call, so callers wanting one shared instance must keep it themselves.
    return newInstance(sharedPrefsProvider.get(), sessionHandlerProvider.get());
  }

  public static SessionStoreFactory create(Provider<UserPreferences> sharedPrefsProvider,
      Provider<SessionHandler2> sessionHandlerProvider) {
    return new SessionStoreFactory(sharedPrefsProvider, sessionHandlerProvider);
  }

  /**
   * Entry point for callers that already hold both objects.
   */
  public static SsoLoginRepository newInstance(UserPreferences sharedPrefs,
      SessionHandler2 sessionHandler) {
    return new SsoLoginRepository(sharedPrefs, sessionHandler);
  }
}
