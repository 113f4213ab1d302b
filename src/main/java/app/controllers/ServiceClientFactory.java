package app.controllers;

import app.cache.CacheCleaner;
import app.messagequeue.NotificationSocket;
import app.prefs2.UserPreferences;
import app.tvapi.TvApi;
import pd.m0_2;

/**
 * Builds the PropertyController through createPropertyController, with the same dependencies and
 * order as ServiceControllerFactory.
 */
public final class ServiceClientFactory implements gd.a_2 {
    private final ControllerFactory module;

    private final gd.a_2<TvApi> tvapiTransactionProvider;

    private final gd.a_2<NotificationSocket> messageQueueProvider;

    private final gd.a_2<m0_2> scopeProvider;

    private final gd.a_2<CacheCleaner> cacheCleanerProvider;

    private final gd.a_2<UserPreferences> sharedPrefsProvider;

    public ServiceClientFactory(ControllerFactory module, gd.a_2<TvApi> tvapiTransactionProvider, gd.a_2<NotificationSocket> messageQueueProvider, gd.a_2<m0_2> scopeProvider, gd.a_2<CacheCleaner> cacheCleanerProvider, gd.a_2<UserPreferences> sharedPrefsProvider) {
        this.module = module;
        this.tvapiTransactionProvider = tvapiTransactionProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.scopeProvider = scopeProvider;
        this.cacheCleanerProvider = cacheCleanerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static ServiceClientFactory create(ControllerFactory module, gd.a_2<TvApi> tvapiTransactionProvider, gd.a_2<NotificationSocket> messageQueueProvider, gd.a_2<m0_2> scopeProvider, gd.a_2<CacheCleaner> cacheCleanerProvider, gd.a_2<UserPreferences> sharedPrefsProvider) {
        return new ServiceClientFactory(module, tvapiTransactionProvider, messageQueueProvider, scopeProvider, cacheCleanerProvider, sharedPrefsProvider);
    }

    public static PropertyController provide(ControllerFactory module, TvApi transaction, NotificationSocket messageQueue, m0_2 scope, CacheCleaner cacheCleaner, UserPreferences sharedPrefs) {
        // The module's result passes through xb.e_2.e before it is returned.
        return xb.e_2.e(module.createPropertyController(transaction, messageQueue, scope, cacheCleaner, sharedPrefs));
    }

    @Override
    public PropertyController get() {
        // All five providers are queried on every call, with cacheCleaner before sharedPrefs.
        return provide(this.module, this.tvapiTransactionProvider.get(), this.messageQueueProvider.get(), this.scopeProvider.get(), this.cacheCleanerProvider.get(), this.sharedPrefsProvider.get());
    }
}
