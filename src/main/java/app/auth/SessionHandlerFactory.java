/*
 * Wraps a SessionHandler2 provider so that each get produces a new SessionStarter around whatever
 * handler that provider returns at that moment.
 */
package app.auth;

import app.base2.SessionHandler2;
import javax.inject.Provider;

public final class SessionHandlerFactory implements Provider<SessionStarter> {
  private final Provider<app.base2.SessionHandler2> sessionHandlerProvider;

  public SessionHandlerFactory(Provider<SessionHandler2> sessionHandlerProvider) {
    this.sessionHandlerProvider = sessionHandlerProvider;
  }

  @Override
  public SessionStarter get() {
    return newInstance(sessionHandlerProvider.get());
  }

  public static SessionHandlerFactory create(Provider<SessionHandler2> sessionHandler) {
    return new SessionHandlerFactory(sessionHandler);
  }

  /**
   * This is the single construction point, shared by get and by callers that already hold a
   * handler.
   */
  public static SessionStarter newInstance(SessionHandler2 sessionHandler) {
    return new SessionStarter(sessionHandler);
  }
}
