package app.controllers;

import app.cache.CacheCleaner;
import app.di3.AppComponent;
import app.messagequeue.NotificationSocket;
import app.prefs2.IntentEvents;
import app.prefs2.UserPreferences;
import app.tvapi.TvApi;
import pd.m0_2;

/**
 * Builds the MsqEntitlementsRepository through createChannelsController.
 * TransactionControllerFactory takes this type as a dependency.
 */
public final class EntitlementsControllerFactory implements gd.a_2 {
    private final ControllerFactory module;

    private final gd.a_2<TvApi> tvapiTransactionProvider;

    private final gd.a_2<NotificationSocket> messageQueueProvider;

    private final gd.a_2<m0_2> scopeProvider;

    private final gd.a_2<UserPreferences> sharedPrefsProvider;

    private final gd.a_2<CacheCleaner> cacheCleanerProvider;

    /**
     * The field names do not match the types: dataProvider yields an AppComponent and
     * broadcastIntentMapProvider yields IntentEvents.
     */
    private final gd.a_2<AppComponent> dataProvider;

    private final gd.a_2<IntentEvents> broadcastIntentMapProvider;

    public EntitlementsControllerFactory(ControllerFactory module, gd.a_2<TvApi> tvapiTransactionProvider, gd.a_2<NotificationSocket> messageQueueProvider, gd.a_2<m0_2> scopeProvider, gd.a_2<UserPreferences> sharedPrefsProvider, gd.a_2<CacheCleaner> cacheCleanerProvider, gd.a_2<AppComponent> dataProvider, gd.a_2<IntentEvents> broadcastIntentMapProvider) {
        this.module = module;
        this.tvapiTransactionProvider = tvapiTransactionProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.scopeProvider = scopeProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.cacheCleanerProvider = cacheCleanerProvider;
        this.dataProvider = dataProvider;
        this.broadcastIntentMapProvider = broadcastIntentMapProvider;
    }

    public static EntitlementsControllerFactory create(ControllerFactory module, gd.a_2<TvApi> tvapiTransactionProvider, gd.a_2<NotificationSocket> messageQueueProvider, gd.a_2<m0_2> scopeProvider, gd.a_2<UserPreferences> sharedPrefsProvider, gd.a_2<CacheCleaner> cacheCleanerProvider, gd.a_2<AppComponent> dataProvider, gd.a_2<IntentEvents> broadcastIntentMapProvider) {
        return new EntitlementsControllerFactory(module, tvapiTransactionProvider, messageQueueProvider, scopeProvider, sharedPrefsProvider, cacheCleanerProvider, dataProvider, broadcastIntentMapProvider);
    }

    public static MsqEntitlementsRepository provide(ControllerFactory module, TvApi transaction, NotificationSocket messageQueue, m0_2 scope, UserPreferences sharedPrefs, CacheCleaner cacheCleaner, AppComponent data, IntentEvents broadcastIntentMap) {
        // The module's result passes through xb.e_2.e before it is returned.
        return xb.e_2.e(module.createChannelsController(transaction, messageQueue, scope, sharedPrefs, cacheCleaner, data, broadcastIntentMap));
    }

    @Override
    public MsqEntitlementsRepository get() {
        // All seven providers are queried on every call, in the order of provide's parameters.
        return provide(this.module, this.tvapiTransactionProvider.get(), this.messageQueueProvider.get(), this.scopeProvider.get(), this.sharedPrefsProvider.get(), this.cacheCleanerProvider.get(), this.dataProvider.get(), this.broadcastIntentMapProvider.get());
    }
}
