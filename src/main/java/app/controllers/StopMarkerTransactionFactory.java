package app.controllers;

import app.cache.CacheCleaner;
import app.messagequeue.NotificationSocket;
import app.prefs2.UserPreferences;
import app.tvapi.StopMarkerApi;
import pd.m0_2;

/**
 * Builds the StopMarkerRepository through createStopMarkerController. Unlike its siblings, it
 * takes a StopMarkerApi rather than a TvApi.
 */
public final class StopMarkerTransactionFactory implements gd.a_2 {
    private final ControllerFactory module;

    private final gd.a_2<StopMarkerApi> tvapiStopMarkerTransactionProvider;

    private final gd.a_2<NotificationSocket> messageQueueProvider;

    private final gd.a_2<m0_2> scopeProvider;

    private final gd.a_2<UserPreferences> sharedPrefsProvider;

    private final gd.a_2<CacheCleaner> cacheCleanerProvider;

    public StopMarkerTransactionFactory(ControllerFactory module, gd.a_2<StopMarkerApi> tvapiStopMarkerTransactionProvider, gd.a_2<NotificationSocket> messageQueueProvider, gd.a_2<m0_2> scopeProvider, gd.a_2<UserPreferences> sharedPrefsProvider, gd.a_2<CacheCleaner> cacheCleanerProvider) {
        this.module = module;
        this.tvapiStopMarkerTransactionProvider = tvapiStopMarkerTransactionProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.scopeProvider = scopeProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.cacheCleanerProvider = cacheCleanerProvider;
    }

    public static StopMarkerTransactionFactory create(ControllerFactory module, gd.a_2<StopMarkerApi> tvapiStopMarkerTransactionProvider, gd.a_2<NotificationSocket> messageQueueProvider, gd.a_2<m0_2> scopeProvider, gd.a_2<UserPreferences> sharedPrefsProvider, gd.a_2<CacheCleaner> cacheCleanerProvider) {
        return new StopMarkerTransactionFactory(module, tvapiStopMarkerTransactionProvider, messageQueueProvider, scopeProvider, sharedPrefsProvider, cacheCleanerProvider);
    }

    public static StopMarkerRepository provide(ControllerFactory module, StopMarkerApi tvapiStopMarkerTransaction, NotificationSocket messageQueue, m0_2 scope, UserPreferences sharedPrefs, CacheCleaner cacheCleaner) {
        // The module's result passes through xb.e_2.e before it is returned.
        return xb.e_2.e(module.createStopMarkerController(tvapiStopMarkerTransaction, messageQueue, scope, sharedPrefs, cacheCleaner));
    }

    @Override
    public StopMarkerRepository get() {
        // All five providers are queried on every call. cacheCleaner comes last, after
        // sharedPrefs.
        return provide(this.module, this.tvapiStopMarkerTransactionProvider.get(), this.messageQueueProvider.get(), this.scopeProvider.get(), this.sharedPrefsProvider.get(), this.cacheCleanerProvider.get());
    }
}
