package app.auth;

import com.google.gson.Gson;

import api.ConsentManager;
import api.ProvisionRepository;
import app.base2.SessionHandler2;
import app.cache.CacheInvalidator;
import app.zenvoto.ZenvotoApi;
import app.prefs2.UserPreferences;
import app.tvapi.DeviceRepository;
import gd.a_2;
import wd.a0_2;

/**
 * Supplies LogoutHandler. Go by the types, not the field names: provisionRepositoryProvider yields
 * ConsentManager, sessionProvisionProvider yields ProvisionRepository, zenvotoHelperProvider
 * yields ZenvotoApi.
 */
public final class SessionManagerFactory implements a_2<LogoutHandler> {
  private final a_2<UserPreferences> prefsProvider;

  private final a_2<app.base2.SessionHandler2> sessionHandlerProvider;

  private final a_2<api.ConsentManager> provisionRepositoryProvider;

  private final a_2<app.tvapi.DeviceRepository> devicesTransactionProvider;

  private final a_2<CacheInvalidator> cacheCleanerProvider;

  private final a_2<api.ProvisionRepository> sessionProvisionProvider;

  private final a_2<a0_2> okHttpClientProvider;

  private final a_2<Gson> gsonProvider;

  private final a_2<app.zenvoto.ZenvotoApi> zenvotoHelperProvider;

  public SessionManagerFactory(a_2<UserPreferences> prefsProvider,
      a_2<SessionHandler2> sessionHandlerProvider,
      a_2<ConsentManager> provisionRepositoryProvider,
      a_2<DeviceRepository> devicesTransactionProvider,
      a_2<CacheInvalidator> cacheCleanerProvider,
      a_2<ProvisionRepository> sessionProvisionProvider,
      a_2<a0_2> okHttpClientProvider, a_2<Gson> gsonProvider,
      a_2<ZenvotoApi> zenvotoHelperProvider) {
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
    return newInstance(prefsProvider.get(), sessionHandlerProvider.get(),
        provisionRepositoryProvider.get(), devicesTransactionProvider.get(), cacheCleanerProvider.get(),
        sessionProvisionProvider.get(), okHttpClientProvider.get(), gsonProvider.get(), zenvotoHelperProvider.get());
  }

  public static SessionManagerFactory create(a_2<UserPreferences> prefsProvider,
      a_2<SessionHandler2> sessionHandlerProvider,
      a_2<ConsentManager> provisionRepositoryProvider,
      a_2<DeviceRepository> devicesTransactionProvider,
      a_2<CacheInvalidator> cacheCleanerProvider,
      a_2<ProvisionRepository> sessionProvisionProvider,
      a_2<a0_2> okHttpClientProvider, a_2<Gson> gsonProvider,
      a_2<ZenvotoApi> zenvotoHelperProvider) {
    return new SessionManagerFactory(prefsProvider, sessionHandlerProvider, provisionRepositoryProvider,
        devicesTransactionProvider, cacheCleanerProvider, sessionProvisionProvider, okHttpClientProvider, gsonProvider,
        zenvotoHelperProvider);
  }

  /**
   * Nine positional arguments; ConsentManager and ProvisionRepository are distinct types, so a
   * swap fails to compile, but the order must still match LogoutHandler.
   */
  public static LogoutHandler newInstance(UserPreferences prefs, SessionHandler2 sessionHandler,
      ConsentManager provisionRepository, DeviceRepository devicesTransaction,
      CacheInvalidator cacheCleaner, ProvisionRepository sessionProvision, a0_2 okHttpClient,
      Gson gson, ZenvotoApi zenvotoHelper) {
    return new LogoutHandler(prefs, sessionHandler, provisionRepository, devicesTransaction, cacheCleaner,
        sessionProvision, okHttpClient, gson, zenvotoHelper);
  }
}
