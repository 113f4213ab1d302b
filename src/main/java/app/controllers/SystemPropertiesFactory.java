/*
 * Builds a StartupController by passing nine dependencies, one of them a plain int, to the
 * module's createStartupController. The constructor and create only keep the providers. get asks
 * each provider in argument order, unboxes the Integer version code, and hands everything to the
 * static provide, which returns the module's result after a not-null check. Parameter names and
 * types are paired as written: the ProvisionRepository travels as systemPropertiesMerger and the
 * ConsentManager as provisionRepository.
 */
package app.controllers;

import api.ConsentManager;
import app.base2.ProvisionRepository;
import app.messagequeue.NotificationSocket;
import app.prefs2.UserPreferences;
import app.tvapi.TvApi;
import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

public final class SystemPropertiesFactory implements javax.inject.Provider {
    /**
     * Module reused on every get call. Only the provider-supplied values change between calls.
     */
    private final ControllerFactory module;

    private final javax.inject.Provider<TvApi> transactionProvider;

    private final javax.inject.Provider<NotificationSocket> messageQueueProvider;

    private final javax.inject.Provider<ProvisionRepository> systemPropertiesMergerProvider;

    private final javax.inject.Provider<ConsentManager> provisionRepositoryProvider;

    private final javax.inject.Provider<CoroutineScope> scopeProvider;

    /**
     * Supplies the Flow<Unit> that is passed on as resumeProcessEvent.
     */
    private final javax.inject.Provider<Flow<Unit>> resumeProcessEventProvider;

    /**
     * Supplies the CoroutineDispatcher that goes to createStartupController as an argument
     * separate from scope.
     */
    private final javax.inject.Provider<CoroutineDispatcher> dispatcherProvider;

    /**
     * Boxed version code. get unboxes it, so this provider must not return null.
     */
    private final javax.inject.Provider<Integer> versionCodeProvider;

    private final javax.inject.Provider<UserPreferences> sharedPrefsProvider;

    public SystemPropertiesFactory(ControllerFactory module, javax.inject.Provider<TvApi> transactionProvider, javax.inject.Provider<NotificationSocket> messageQueueProvider, javax.inject.Provider<ProvisionRepository> systemPropertiesMergerProvider, javax.inject.Provider<ConsentManager> provisionRepositoryProvider, javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<Flow<Unit>> resumeProcessEventProvider, javax.inject.Provider<CoroutineDispatcher> dispatcherProvider, javax.inject.Provider<Integer> versionCodeProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider) {
        this.module = module;
        this.transactionProvider = transactionProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.systemPropertiesMergerProvider = systemPropertiesMergerProvider;
        this.provisionRepositoryProvider = provisionRepositoryProvider;
        this.scopeProvider = scopeProvider;
        this.resumeProcessEventProvider = resumeProcessEventProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.versionCodeProvider = versionCodeProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    /**
     * Takes the same ten arguments, in the same order, as the constructor.
     */
    public static SystemPropertiesFactory create(ControllerFactory module, javax.inject.Provider<TvApi> transactionProvider, javax.inject.Provider<NotificationSocket> messageQueueProvider, javax.inject.Provider<ProvisionRepository> systemPropertiesMergerProvider, javax.inject.Provider<ConsentManager> provisionRepositoryProvider, javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<Flow<Unit>> resumeProcessEventProvider, javax.inject.Provider<CoroutineDispatcher> dispatcherProvider, javax.inject.Provider<Integer> versionCodeProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider) {
        return new SystemPropertiesFactory(module, transactionProvider, messageQueueProvider, systemPropertiesMergerProvider, provisionRepositoryProvider, scopeProvider, resumeProcessEventProvider, dispatcherProvider, versionCodeProvider, sharedPrefsProvider);
    }

    /**
     * versionCode is a primitive int here, so callers with ready values pass it unboxed. A null
     * return from createStartupController ends in a NullPointerException.
     */
    public static StartupController provide(ControllerFactory module, TvApi transaction, NotificationSocket messageQueue, ProvisionRepository systemPropertiesMerger, ConsentManager provisionRepository, CoroutineScope scope, Flow<Unit> resumeProcessEvent, CoroutineDispatcher dispatcher, int versionCode, UserPreferences sharedPrefs) {
        // The module's result passes through Preconditions.checkNotNullFromProvides before it is returned.
        return dagger.internal.Preconditions.checkNotNullFromProvides(module.createStartupController(transaction, messageQueue, systemPropertiesMerger, provisionRepository, scope, resumeProcessEvent, dispatcher, versionCode, sharedPrefs));
    }

    @Override
    public StartupController get() {
        // intValue() throws a NullPointerException if versionCodeProvider yields null, before
        // provide or the module is reached. The providers earlier in the list have already been
        // called by then, and sharedPrefsProvider is never asked.
        return provide(this.module, this.transactionProvider.get(), this.messageQueueProvider.get(), this.systemPropertiesMergerProvider.get(), this.provisionRepositoryProvider.get(), this.scopeProvider.get(), this.resumeProcessEventProvider.get(), this.dispatcherProvider.get(), this.versionCodeProvider.get().intValue(), this.sharedPrefsProvider.get());
    }
}
