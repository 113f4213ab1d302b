/*
 * Builds a BouquetController by giving seven provider-supplied dependencies, including an
 * MsqEntitlementsRepository, to the module's createBouquetController. The constructor and create
 * only store the providers. get queries them in argument order and passes the results to the
 * static provide, which returns the module's result once it has been checked for null. The
 * entitlements dependency is the type EntitlementsControllerFactory yields, so each get also runs
 * whatever entitlementsControllerProvider does to produce one.
 */
package app.controllers;

import app.cache.CacheCleaner;
import app.messagequeue.NotificationSocket;
import app.prefs2.UserPreferences;
import app.tvapi.TvApi;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class TransactionControllerFactory implements javax.inject.Provider {
    /**
     * Reused for every get call.
     */
    private final ControllerFactory module;

    private final javax.inject.Provider<TvApi> tvapiTransactionProvider;

    private final javax.inject.Provider<NotificationSocket> messageQueueProvider;

    /**
     * Queried on every get. If this provider is an EntitlementsControllerFactory, each
     * BouquetController built triggers a fresh createChannelsController call.
     */
    private final javax.inject.Provider<MsqEntitlementsRepository> entitlementsControllerProvider;

    private final javax.inject.Provider<CoroutineScope> scopeProvider;

    private final javax.inject.Provider<UserPreferences> sharedPrefsProvider;

    /**
     * Handed to createBouquetController alongside scope. This factory does not use either itself.
     */
    private final javax.inject.Provider<CoroutineDispatcher> dispatcherProvider;

    private final javax.inject.Provider<CacheCleaner> cacheCleanerProvider;

    public TransactionControllerFactory(ControllerFactory module, javax.inject.Provider<TvApi> tvapiTransactionProvider, javax.inject.Provider<NotificationSocket> messageQueueProvider, javax.inject.Provider<MsqEntitlementsRepository> entitlementsControllerProvider, javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider, javax.inject.Provider<CoroutineDispatcher> dispatcherProvider, javax.inject.Provider<CacheCleaner> cacheCleanerProvider) {
        this.module = module;
        this.tvapiTransactionProvider = tvapiTransactionProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.entitlementsControllerProvider = entitlementsControllerProvider;
        this.scopeProvider = scopeProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.cacheCleanerProvider = cacheCleanerProvider;
    }

    /**
     * Takes the same eight arguments, in the same order, as the constructor.
     */
    public static TransactionControllerFactory create(ControllerFactory module, javax.inject.Provider<TvApi> tvapiTransactionProvider, javax.inject.Provider<NotificationSocket> messageQueueProvider, javax.inject.Provider<MsqEntitlementsRepository> entitlementsControllerProvider, javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider, javax.inject.Provider<CoroutineDispatcher> dispatcherProvider, javax.inject.Provider<CacheCleaner> cacheCleanerProvider) {
        return new TransactionControllerFactory(module, tvapiTransactionProvider, messageQueueProvider, entitlementsControllerProvider, scopeProvider, sharedPrefsProvider, dispatcherProvider, cacheCleanerProvider);
    }

    /**
     * Accepts ready instances so the providers can be bypassed. A null from the module ends in a
     * NullPointerException.
     */
    public static BouquetController provide(ControllerFactory module, TvApi transaction, NotificationSocket messageQueue, MsqEntitlementsRepository entitlementsController, CoroutineScope scope, UserPreferences sharedPrefs, CoroutineDispatcher dispatcher, CacheCleaner cacheCleaner) {
        // The controller returned by the module passes through Preconditions.checkNotNullFromProvides before it is handed out.
        return dagger.internal.Preconditions.checkNotNullFromProvides(module.createBouquetController(transaction, messageQueue, entitlementsController, scope, sharedPrefs, dispatcher, cacheCleaner));
    }

    @Override
    public BouquetController get() {
        // Arguments are evaluated left to right. On every call the entitlements provider therefore
        // runs after the TvApi and message queue providers, and before the scope, prefs,
        // dispatcher and cache cleaner providers.
        return provide(this.module, this.tvapiTransactionProvider.get(), this.messageQueueProvider.get(), this.entitlementsControllerProvider.get(), this.scopeProvider.get(), this.sharedPrefsProvider.get(), this.dispatcherProvider.get(), this.cacheCleanerProvider.get());
    }
}
