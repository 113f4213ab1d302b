/*
 * Builds a RecordingsMessageRepository by passing five provider-supplied dependencies to the
 * module's createSyncController. The constructor and create only store the providers. get asks
 * each one in argument order and forwards the results to the static provide, which returns the
 * module's result once it has been checked for null. Its constructor has the same parameter list
 * as ServiceClientFactory's, so the two differ only in the module method called and the type
 * returned.
 */
package app.controllers;

import app.cache.CacheCleaner;
import app.messagequeue.NotificationSocket;
import app.prefs2.UserPreferences;
import app.tvapi.TvApi;
import kotlinx.coroutines.CoroutineScope;

public final class ServiceControllerFactory implements javax.inject.Provider {
    /**
     * Held directly and reused by every get call.
     */
    private final ControllerFactory module;

    private final javax.inject.Provider<TvApi> tvapiTransactionProvider;

    private final javax.inject.Provider<NotificationSocket> messageQueueProvider;

    private final javax.inject.Provider<CoroutineScope> scopeProvider;

    private final javax.inject.Provider<CacheCleaner> cacheCleanerProvider;

    private final javax.inject.Provider<UserPreferences> sharedPrefsProvider;

    public ServiceControllerFactory(ControllerFactory module, javax.inject.Provider<TvApi> tvapiTransactionProvider, javax.inject.Provider<NotificationSocket> messageQueueProvider, javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<CacheCleaner> cacheCleanerProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider) {
        this.module = module;
        this.tvapiTransactionProvider = tvapiTransactionProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.scopeProvider = scopeProvider;
        this.cacheCleanerProvider = cacheCleanerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static ServiceControllerFactory create(ControllerFactory module, javax.inject.Provider<TvApi> tvapiTransactionProvider, javax.inject.Provider<NotificationSocket> messageQueueProvider, javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<CacheCleaner> cacheCleanerProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider) {
        return new ServiceControllerFactory(module, tvapiTransactionProvider, messageQueueProvider, scopeProvider, cacheCleanerProvider, sharedPrefsProvider);
    }

    /**
     * Static, so ready instances can be passed without providers. cacheCleaner and sharedPrefs go
     * to createSyncController in that order, and a null result triggers a NullPointerException.
     */
    public static RecordingsMessageRepository provide(ControllerFactory module, TvApi transaction, NotificationSocket messageQueue, CoroutineScope scope, CacheCleaner cacheCleaner, UserPreferences sharedPrefs) {
        // The module's result passes through Preconditions.checkNotNullFromProvides before it is returned.
        return dagger.internal.Preconditions.checkNotNullFromProvides(module.createSyncController(transaction, messageQueue, scope, cacheCleaner, sharedPrefs));
    }

    @Override
    public RecordingsMessageRepository get() {
        // Fresh values are fetched from all five providers on each call. Nothing is cached between
        // calls.
        return provide(this.module, this.tvapiTransactionProvider.get(), this.messageQueueProvider.get(), this.scopeProvider.get(), this.cacheCleanerProvider.get(), this.sharedPrefsProvider.get());
    }
}
