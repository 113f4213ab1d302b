package app.controllers;

import api.ConsentManager;
import app.base2.ProvisionRepository;
import app.messagequeue.NotificationSocket;
import app.prefs2.UserPreferences;
import app.tvapi.TvApi;
import kotlin.Unit;
import kotlinx.coroutines.flow.h_2;
import pd.i0_2;
import pd.m0_2;

/**
 * Builds the StartupController through createStartupController from nine dependencies.
 */
public final class SystemPropertiesFactory implements javax.inject.Provider {
    private final ControllerFactory module;

    private final javax.inject.Provider<TvApi> transactionProvider;

    private final javax.inject.Provider<NotificationSocket> messageQueueProvider;

    /**
     * The types run against the names: systemPropertiesMergerProvider yields a
     * ProvisionRepository, and provisionRepositoryProvider yields a ConsentManager.
     */
    private final javax.inject.Provider<ProvisionRepository> systemPropertiesMergerProvider;

    private final javax.inject.Provider<ConsentManager> provisionRepositoryProvider;

    private final javax.inject.Provider<m0_2> scopeProvider;

    /**
     * Supplies the h_2<Unit> that is passed on as resumeProcessEvent.
     */
    private final javax.inject.Provider<h_2<Unit>> resumeProcessEventProvider;

    private final javax.inject.Provider<i0_2> dispatcherProvider;

    private final javax.inject.Provider<Integer> versionCodeProvider;

    private final javax.inject.Provider<UserPreferences> sharedPrefsProvider;

    public SystemPropertiesFactory(ControllerFactory module, javax.inject.Provider<TvApi> transactionProvider, javax.inject.Provider<NotificationSocket> messageQueueProvider, javax.inject.Provider<ProvisionRepository> systemPropertiesMergerProvider, javax.inject.Provider<ConsentManager> provisionRepositoryProvider, javax.inject.Provider<m0_2> scopeProvider, javax.inject.Provider<h_2<Unit>> resumeProcessEventProvider, javax.inject.Provider<i0_2> dispatcherProvider, javax.inject.Provider<Integer> versionCodeProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider) {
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

    public static SystemPropertiesFactory create(ControllerFactory module, javax.inject.Provider<TvApi> transactionProvider, javax.inject.Provider<NotificationSocket> messageQueueProvider, javax.inject.Provider<ProvisionRepository> systemPropertiesMergerProvider, javax.inject.Provider<ConsentManager> provisionRepositoryProvider, javax.inject.Provider<m0_2> scopeProvider, javax.inject.Provider<h_2<Unit>> resumeProcessEventProvider, javax.inject.Provider<i0_2> dispatcherProvider, javax.inject.Provider<Integer> versionCodeProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider) {
        return new SystemPropertiesFactory(module, transactionProvider, messageQueueProvider, systemPropertiesMergerProvider, provisionRepositoryProvider, scopeProvider, resumeProcessEventProvider, dispatcherProvider, versionCodeProvider, sharedPrefsProvider);
    }

    /**
     * versionCode is a primitive int here, unlike the boxed Integer provider.
     */
    public static StartupController provide(ControllerFactory module, TvApi transaction, NotificationSocket messageQueue, ProvisionRepository systemPropertiesMerger, ConsentManager provisionRepository, m0_2 scope, h_2<Unit> resumeProcessEvent, i0_2 dispatcher, int versionCode, UserPreferences sharedPrefs) {
        // The module's result passes through xb.e_2.e before it is returned.
        return dagger.internal.Preconditions.checkNotNullFromProvides(module.createStartupController(transaction, messageQueue, systemPropertiesMerger, provisionRepository, scope, resumeProcessEvent, dispatcher, versionCode, sharedPrefs));
    }

    @Override
    public StartupController get() {
        // intValue() throws NullPointerException if the version code provider returns null.
        return provide(this.module, this.transactionProvider.get(), this.messageQueueProvider.get(), this.systemPropertiesMergerProvider.get(), this.provisionRepositoryProvider.get(), this.scopeProvider.get(), this.resumeProcessEventProvider.get(), this.dispatcherProvider.get(), this.versionCodeProvider.get().intValue(), this.sharedPrefsProvider.get());
    }
}
