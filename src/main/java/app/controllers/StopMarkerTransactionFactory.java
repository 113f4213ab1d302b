/*
 * Builds a StopMarkerRepository from a StopMarkerApi and four more dependencies by calling the
 * module's createStopMarkerController. Unlike the sibling controller factories, it takes a
 * StopMarkerApi rather than a TvApi. The constructor and create only store providers. get queries
 * them in order and hands the values to the static provide, which returns the module's result
 * after a not-null check.
 */
package app.controllers;

import app.cache.CacheCleaner;
import app.messagequeue.NotificationSocket;
import app.prefs2.UserPreferences;
import app.tvapi.StopMarkerApi;
import kotlinx.coroutines.CoroutineScope;

public final class StopMarkerTransactionFactory implements javax.inject.Provider {
    /**
     * Reused by every get call. Only the provider-supplied dependencies are fetched anew.
     */
    private final ControllerFactory module;

    private final javax.inject.Provider<StopMarkerApi> tvapiStopMarkerTransactionProvider;

    private final javax.inject.Provider<NotificationSocket> messageQueueProvider;

    private final javax.inject.Provider<CoroutineScope> scopeProvider;

    private final javax.inject.Provider<UserPreferences> sharedPrefsProvider;

    private final javax.inject.Provider<CacheCleaner> cacheCleanerProvider;

    public StopMarkerTransactionFactory(ControllerFactory module, javax.inject.Provider<StopMarkerApi> tvapiStopMarkerTransactionProvider, javax.inject.Provider<NotificationSocket> messageQueueProvider, javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider, javax.inject.Provider<CacheCleaner> cacheCleanerProvider) {
        this.module = module;
        this.tvapiStopMarkerTransactionProvider = tvapiStopMarkerTransactionProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.scopeProvider = scopeProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.cacheCleanerProvider = cacheCleanerProvider;
    }

    /**
     * Takes the same arguments, in the same order, as the constructor. sharedPrefsProvider comes
     * before cacheCleanerProvider here, the reverse of ServiceClientFactory and
     * ServiceControllerFactory.
     */
    public static StopMarkerTransactionFactory create(ControllerFactory module, javax.inject.Provider<StopMarkerApi> tvapiStopMarkerTransactionProvider, javax.inject.Provider<NotificationSocket> messageQueueProvider, javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider, javax.inject.Provider<CacheCleaner> cacheCleanerProvider) {
        return new StopMarkerTransactionFactory(module, tvapiStopMarkerTransactionProvider, messageQueueProvider, scopeProvider, sharedPrefsProvider, cacheCleanerProvider);
    }

    /**
     * Can be called with ready instances, which the module receives in the order given. A null
     * module result becomes a NullPointerException.
     */
    public static StopMarkerRepository provide(ControllerFactory module, StopMarkerApi tvapiStopMarkerTransaction, NotificationSocket messageQueue, CoroutineScope scope, UserPreferences sharedPrefs, CacheCleaner cacheCleaner) {
        // The module's result passes through Preconditions.checkNotNullFromProvides before it is returned.
        return dagger.internal.Preconditions.checkNotNullFromProvides(module.createStopMarkerController(tvapiStopMarkerTransaction, messageQueue, scope, sharedPrefs, cacheCleaner));
    }

    @Override
    public StopMarkerRepository get() {
        // Each call obtains new values from the five providers. Repositories share an instance
        // only when a provider returns the same one.
        return provide(this.module, this.tvapiStopMarkerTransactionProvider.get(), this.messageQueueProvider.get(), this.scopeProvider.get(), this.sharedPrefsProvider.get(), this.cacheCleanerProvider.get());
    }
}
