/*
 * Builds an MsqEntitlementsRepository on demand by handing a ControllerFactory module seven
 * dependencies taken from injected providers. The constructor and create only store the providers,
 * so nothing is obtained until get runs. get then asks each provider in argument order and passes
 * the results, with the module, to the static provide. provide calls
 * module.createChannelsController and rejects a null result. The MsqEntitlementsRepository type it
 * yields is the one TransactionControllerFactory accepts as its entitlementsController.
 */
package app.controllers;

import app.cache.CacheCleaner;
import app.di3.AppComponent;
import app.messagequeue.NotificationSocket;
import app.prefs2.IntentEvents;
import app.prefs2.UserPreferences;
import app.tvapi.TvApi;
import kotlinx.coroutines.CoroutineScope;

public final class EntitlementsControllerFactory implements javax.inject.Provider {
    /**
     * Module whose createChannelsController method does the real construction. It is held as a
     * plain instance, not through a provider, so every get call reuses the same module.
     */
    private final ControllerFactory module;

    private final javax.inject.Provider<TvApi> tvapiTransactionProvider;

    private final javax.inject.Provider<NotificationSocket> messageQueueProvider;

    private final javax.inject.Provider<CoroutineScope> scopeProvider;

    private final javax.inject.Provider<UserPreferences> sharedPrefsProvider;

    private final javax.inject.Provider<CacheCleaner> cacheCleanerProvider;

    private final javax.inject.Provider<AppComponent> dataProvider;

    private final javax.inject.Provider<IntentEvents> broadcastIntentMapProvider;

    public EntitlementsControllerFactory(ControllerFactory module, javax.inject.Provider<TvApi> tvapiTransactionProvider, javax.inject.Provider<NotificationSocket> messageQueueProvider, javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider, javax.inject.Provider<CacheCleaner> cacheCleanerProvider, javax.inject.Provider<AppComponent> dataProvider, javax.inject.Provider<IntentEvents> broadcastIntentMapProvider) {
        this.module = module;
        this.tvapiTransactionProvider = tvapiTransactionProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.scopeProvider = scopeProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.cacheCleanerProvider = cacheCleanerProvider;
        this.dataProvider = dataProvider;
        this.broadcastIntentMapProvider = broadcastIntentMapProvider;
    }

    /**
     * Static twin of the constructor that performs no checks. A null provider only surfaces as a
     * NullPointerException when get calls it.
     */
    public static EntitlementsControllerFactory create(ControllerFactory module, javax.inject.Provider<TvApi> tvapiTransactionProvider, javax.inject.Provider<NotificationSocket> messageQueueProvider, javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider, javax.inject.Provider<CacheCleaner> cacheCleanerProvider, javax.inject.Provider<AppComponent> dataProvider, javax.inject.Provider<IntentEvents> broadcastIntentMapProvider) {
        return new EntitlementsControllerFactory(module, tvapiTransactionProvider, messageQueueProvider, scopeProvider, sharedPrefsProvider, cacheCleanerProvider, dataProvider, broadcastIntentMapProvider);
    }

    /**
     * Can be called directly with ready instances, bypassing the providers. A null from the module
     * makes checkNotNullFromProvides throw a NullPointerException instead of returning.
     */
    public static MsqEntitlementsRepository provide(ControllerFactory module, TvApi transaction, NotificationSocket messageQueue, CoroutineScope scope, UserPreferences sharedPrefs, CacheCleaner cacheCleaner, AppComponent data, IntentEvents broadcastIntentMap) {
        // The module's result passes through Preconditions.checkNotNullFromProvides before it is returned.
        return dagger.internal.Preconditions.checkNotNullFromProvides(module.createChannelsController(transaction, messageQueue, scope, sharedPrefs, cacheCleaner, data, broadcastIntentMap));
    }

    @Override
    public MsqEntitlementsRepository get() {
        // Each call fetches fresh values from all seven providers. Whether two repositories share,
        // say, one CacheCleaner depends only on how cacheCleanerProvider is scoped.
        return provide(this.module, this.tvapiTransactionProvider.get(), this.messageQueueProvider.get(), this.scopeProvider.get(), this.sharedPrefsProvider.get(), this.cacheCleanerProvider.get(), this.dataProvider.get(), this.broadcastIntentMapProvider.get());
    }
}
