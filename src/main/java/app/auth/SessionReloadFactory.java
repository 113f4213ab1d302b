/*
 * Produces SsoLoginController objects wired with a session handler, a ProfileNotifier, a
 * MsqEntitlementsRepository, a cache invalidator, a ZenvotoApi and a MutableSharedFlow of Unit.
 * The six providers are captured by create or the constructor and only queried inside get. get
 * forwards the resolved values to newInstance, the single construction point.
 */
package app.auth;

import kotlin.Unit;
import kotlinx.coroutines.flow.MutableSharedFlow;

import app.base2.SessionHandler2;
import app.cache.CacheInvalidator;
import app.controllers.MsqEntitlementsRepository;
import app.controllers.ProfileNotifier;
import app.zenvoto.ZenvotoApi;
import javax.inject.Provider;

public final class SessionReloadFactory implements Provider<SsoLoginController> {
  private final Provider<SessionHandler2> sessionHandlerProvider;

  private final Provider<ProfileNotifier> msqProfileControllerProvider;

  private final Provider<MsqEntitlementsRepository> msqEntitlementsControllerProvider;

  private final Provider<CacheInvalidator> cacheCleanerProvider;

  private final Provider<ZenvotoApi> zenvotoHelperProvider;

  /**
   * Supplies a shared flow of Unit values, which carry no data, so emissions can only signal that
   * something happened. The controller receives the flow itself, not a value taken from it.
   */
  private final Provider<MutableSharedFlow<Unit>> reloadEventProvider;
  public SessionReloadFactory(Provider<SessionHandler2> sessionHandlerProvider,
      Provider<ProfileNotifier> msqProfileControllerProvider,
      Provider<MsqEntitlementsRepository> msqEntitlementsControllerProvider,
      Provider<CacheInvalidator> cacheCleanerProvider, Provider<ZenvotoApi> zenvotoHelperProvider,
      Provider<MutableSharedFlow<Unit>> reloadEventProvider) {
    this.sessionHandlerProvider = sessionHandlerProvider;
    this.msqProfileControllerProvider = msqProfileControllerProvider;
    this.msqEntitlementsControllerProvider = msqEntitlementsControllerProvider;
    this.cacheCleanerProvider = cacheCleanerProvider;
    this.zenvotoHelperProvider = zenvotoHelperProvider;
    this.reloadEventProvider = reloadEventProvider;
  }

  @Override
  public SsoLoginController get() {
    // Resolves the six providers left to right and builds a new controller per call. Whether the
    // flow or the handler is shared between controllers depends on what the providers return.
    return newInstance(
        sessionHandlerProvider.get(),
        msqProfileControllerProvider.get(),
        msqEntitlementsControllerProvider.get(),
        cacheCleanerProvider.get(),
        zenvotoHelperProvider.get(),
        reloadEventProvider.get());
  }

  public static SessionReloadFactory create(Provider<SessionHandler2> sessionHandlerProvider,
      Provider<ProfileNotifier> msqProfileControllerProvider,
      Provider<MsqEntitlementsRepository> msqEntitlementsControllerProvider,
      Provider<CacheInvalidator> cacheCleanerProvider, Provider<ZenvotoApi> zenvotoHelperProvider,
      Provider<MutableSharedFlow<Unit>> reloadEventProvider) {
    return new SessionReloadFactory(sessionHandlerProvider, msqProfileControllerProvider,
        msqEntitlementsControllerProvider, cacheCleanerProvider, zenvotoHelperProvider, reloadEventProvider);
  }

  /**
   * The six parameter types are all distinct, so a misordered argument fails to compile rather
   * than wiring the wrong object.
   */
  public static SsoLoginController newInstance(SessionHandler2 sessionHandler,
      ProfileNotifier msqProfileController, MsqEntitlementsRepository msqEntitlementsController,
      CacheInvalidator cacheCleaner, ZenvotoApi zenvotoHelper, MutableSharedFlow<Unit> reloadEvent) {
    return new SsoLoginController(sessionHandler, msqProfileController, msqEntitlementsController,
        cacheCleaner, zenvotoHelper, reloadEvent);
  }
}
