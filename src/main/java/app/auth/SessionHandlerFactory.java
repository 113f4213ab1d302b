package app.auth;

import app.base2.SessionHandler2;
import gd.a_2;

/**
 * Wraps the handler in a new SessionStarter on every get(); only the provider decides whether the
 * handler is shared.
 */
public final class SessionHandlerFactory implements a_2<SessionStarter> {
  private final a_2<app.base2.SessionHandler2> sessionHandlerProvider;

  public SessionHandlerFactory(a_2<SessionHandler2> sessionHandlerProvider) {
    this.sessionHandlerProvider = sessionHandlerProvider;
  }

  @Override
  public SessionStarter get() {
    return newInstance(sessionHandlerProvider.get());
  }

  public static SessionHandlerFactory create(a_2<SessionHandler2> sessionHandler) {
    return new SessionHandlerFactory(sessionHandler);
  }

  public static SessionStarter newInstance(SessionHandler2 sessionHandler) {
    return new SessionStarter(sessionHandler);
  }
}
