/*
 * Supplies a LogOutEvent built by the module's provideLogOutEvent from a SessionHandler2 fetched
 * through its Provider.
 */
package app.di3;

import app.base2.LogOutEvent;
import app.base2.SessionHandler2;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class SessionManagerFactory implements Provider<LogOutEvent> {
  private final AppModule module;

  private final Provider<SessionHandler2> sessionHandlerProvider;

  public SessionManagerFactory(AppModule module,
      Provider<SessionHandler2> sessionHandlerProvider) {
    this.module = module;
    this.sessionHandlerProvider = sessionHandlerProvider;
  }

  public static SessionManagerFactory create(AppModule module,
      Provider<SessionHandler2> sessionHandlerProvider) {
    return new SessionManagerFactory(module, sessionHandlerProvider);
  }

  /**
   * Static form that takes an already-resolved handler, for callers that bypass the Provider.
   */
  public static LogOutEvent provideSessionManager(AppModule instance,
      SessionHandler2 sessionHandler) {
    // A null result throws NullPointerException instead of reaching an injection site.
    return Preconditions.checkNotNullFromProvides(instance.provideLogOutEvent(sessionHandler));
  }

  @Override
  public LogOutEvent get() {
    // SessionHandler2 is resolved on each call; this class keeps no LogOutEvent between calls.
    return provideSessionManager(module, sessionHandlerProvider.get());
  }
}
