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
public final class SystemPropertiesFactory implements gd.a_2 {
    private final ControllerFactory module;

    private final gd.a_2<TvApi> transactionProvider;

    private final gd.a_2<NotificationSocket> messageQueueProvider;

    /**
     * The types run against the names: systemPropertiesMergerProvider yields a
     * ProvisionRepository, and provisionRepositoryProvider yields a ConsentManager.
     */
    private final gd.a_2<ProvisionRepository> systemPropertiesMergerProvider;

    private final gd.a_2<ConsentManager> provisionRepositoryProvider;

    private final gd.a_2<m0_2> scopeProvider;

    /**
     * Supplies the h_2<Unit> that is passed on as resumeProcessEvent.
     */
    private final gd.a_2<h_2<Unit>> resumeProcessEventProvider;

    private final gd.a_2<i0_2> dispatcherProvider;

    private final gd.a_2<Integer> versionCodeProvider;

    private final gd.a_2<UserPreferences> sharedPrefsProvider;

    public SystemPropertiesFactory(ControllerFactory module, gd.a_2<TvApi> transactionProvider, gd.a_2<NotificationSocket> messageQueueProvider, gd.a_2<ProvisionRepository> systemPropertiesMergerProvider, gd.a_2<ConsentManager> provisionRepositoryProvider, gd.a_2<m0_2> scopeProvider, gd.a_2<h_2<Unit>> resumeProcessEventProvider, gd.a_2<i0_2> dispatcherProvider, gd.a_2<Integer> versionCodeProvider, gd.a_2<UserPreferences> sharedPrefsProvider) {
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

    public static SystemPropertiesFactory create(ControllerFactory module, gd.a_2<TvApi> transactionProvider, gd.a_2<NotificationSocket> messageQueueProvider, gd.a_2<ProvisionRepository> systemPropertiesMergerProvider, gd.a_2<ConsentManager> provisionRepositoryProvider, gd.a_2<m0_2> scopeProvider, gd.a_2<h_2<Unit>> resumeProcessEventProvider, gd.a_2<i0_2> dispatcherProvider, gd.a_2<Integer> versionCodeProvider, gd.a_2<UserPreferences> sharedPrefsProvider) {
        return new SystemPropertiesFactory(module, transactionProvider, messageQueueProvider, systemPropertiesMergerProvider, provisionRepositoryProvider, scopeProvider, resumeProcessEventProvider, dispatcherProvider, versionCodeProvider, sharedPrefsProvider);
    }

    /**
     * versionCode is a primitive int here, unlike the boxed Integer provider.
     */
    public static StartupController provide(ControllerFactory module, TvApi transaction, NotificationSocket messageQueue, ProvisionRepository systemPropertiesMerger, ConsentManager provisionRepository, m0_2 scope, h_2<Unit> resumeProcessEvent, i0_2 dispatcher, int versionCode, UserPreferences sharedPrefs) {
        // The module's result passes through xb.e_2.e before it is returned.
        return xb.e_2.e(module.createStartupController(transaction, messageQueue, systemPropertiesMerger, provisionRepository, scope, resumeProcessEvent, dispatcher, versionCode, sharedPrefs));
    }

    @Override
    public StartupController get() {
        // intValue() throws NullPointerException if the version code provider returns null.
        return provide(this.module, this.transactionProvider.get(), this.messageQueueProvider.get(), this.systemPropertiesMergerProvider.get(), this.provisionRepositoryProvider.get(), this.scopeProvider.get(), this.resumeProcessEventProvider.get(), this.dispatcherProvider.get(), this.versionCodeProvider.get().intValue(), this.sharedPrefsProvider.get());
    }
}
