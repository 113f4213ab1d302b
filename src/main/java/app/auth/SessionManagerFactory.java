/*
 * Builds LogoutHandler objects from nine dependencies: user preferences, a session handler,
 * consent and provision repositories, a device repository, a cache invalidator, an HTTP client,
 * Gson and a ZenvotoApi. create stores one provider per dependency, and get resolves all nine and
 * hands them to newInstance, which is the only place LogoutHandler is constructed here. Callers
 * that already hold the objects can call newInstance directly.
 */
package app.auth;

import com.google.gson.Gson;

import api.ConsentManager;
import api.ProvisionRepository;
import app.base2.SessionHandler2;
import app.cache.CacheInvalidator;
import app.zenvoto.ZenvotoApi;
import app.prefs2.UserPreferences;
import app.tvapi.DeviceRepository;
import javax.inject.Provider;
import okhttp3.OkHttpClient;

/**
 * Supplies LogoutHandler. Go by the types, not the field names: provisionRepositoryProvider yields
 * ConsentManager, sessionProvisionProvider yields ProvisionRepository, zenvotoHelperProvider
 * yields ZenvotoApi.
 */
public final class SessionManagerFactory implements Provider<LogoutHandler> {
  private final Provider<UserPreferences> prefsProvider;

  private final Provider<app.base2.SessionHandler2> sessionHandlerProvider;

  private final Provider<api.ConsentManager> provisionRepositoryProvider;

  private final Provider<app.tvapi.DeviceRepository> devicesTransactionProvider;

  private final Provider<CacheInvalidator> cacheCleanerProvider;

  private final Provider<api.ProvisionRepository> sessionProvisionProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<app.zenvoto.ZenvotoApi> zenvotoHelperProvider;

  /**
   * Stores the providers without calling them, so no dependency is resolved until get runs.
   */
  public SessionManagerFactory(Provider<UserPreferences> prefsProvider,
      Provider<SessionHandler2> sessionHandlerProvider,
      Provider<ConsentManager> provisionRepositoryProvider,
      Provider<DeviceRepository> devicesTransactionProvider,
      Provider<CacheInvalidator> cacheCleanerProvider,
      Provider<ProvisionRepository> sessionProvisionProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider,
      Provider<ZenvotoApi> zenvotoHelperProvider) {
    this.prefsProvider = prefsProvider;
    this.sessionHandlerProvider = sessionHandlerProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.devicesTransactionProvider = devicesTransactionProvider;
    this.cacheCleanerProvider = cacheCleanerProvider;
    this.sessionProvisionProvider = sessionProvisionProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
    this.zenvotoHelperProvider = zenvotoHelperProvider;
  }

  @Override
  public LogoutHandler get() {
    // Each call resolves every provider once, in parameter order because Java evaluates arguments
    // left to right, and returns a new LogoutHandler. If any provider throws, no handler is built.
    return newInstance(prefsProvider.get(), sessionHandlerProvider.get(),
        provisionRepositoryProvider.get(), devicesTransactionProvider.get(), cacheCleanerProvider.get(),
        sessionProvisionProvider.get(), okHttpClientProvider.get(), gsonProvider.get(), zenvotoHelperProvider.get());
  }

  /**
   * Because all nine parameter types differ, the compiler rejects any mix-up in argument order
   * between create, the constructor and newInstance.
   */
  public static SessionManagerFactory create(Provider<UserPreferences> prefsProvider,
      Provider<SessionHandler2> sessionHandlerProvider,
      Provider<ConsentManager> provisionRepositoryProvider,
      Provider<DeviceRepository> devicesTransactionProvider,
      Provider<CacheInvalidator> cacheCleanerProvider,
      Provider<ProvisionRepository> sessionProvisionProvider,
      Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider,
      Provider<ZenvotoApi> zenvotoHelperProvider) {
    return new SessionManagerFactory(prefsProvider, sessionHandlerProvider, provisionRepositoryProvider,
        devicesTransactionProvider, cacheCleanerProvider, sessionProvisionProvider, okHttpClientProvider, gsonProvider,
        zenvotoHelperProvider);
  }

  /**
   * The argument order passed to LogoutHandler matches this parameter list, so a change to
   * LogoutHandler's constructor has to be mirrored here and in the constructor, create and get.
   */
  public static LogoutHandler newInstance(UserPreferences prefs, SessionHandler2 sessionHandler,
      ConsentManager provisionRepository, DeviceRepository devicesTransaction,
      CacheInvalidator cacheCleaner, ProvisionRepository sessionProvision, OkHttpClient okHttpClient,
      Gson gson, ZenvotoApi zenvotoHelper) {
    return new LogoutHandler(prefs, sessionHandler, provisionRepository, devicesTransaction, cacheCleaner,
        sessionProvision, okHttpClient, gson, zenvotoHelper);
  }
}
