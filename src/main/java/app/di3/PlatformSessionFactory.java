/*
 * Builds SessionHandler2, the type EndpointGatewayFactory takes as its session handler, from
 * sixteen dependencies passed to AppModule.provideSessionHandler. The constructor and create only
 * store the providers; nothing is resolved until get(). get() pulls each provider once, unboxes
 * the feature level, and hands everything to the static providePlatformSession, which makes the
 * module call and the null check. Among the inputs are BackoffEvent, which EndpointGatewayFactory
 * also takes, and IntentEvents and UserPreferences, which other factories in this package supply.
 */
package app.di3;

import app.base2.AuthPlatformResolver;
import app.base2.BackoffEvent;
import app.base2.SessionHandler2;
import app.cache.CacheInvalidator;
import app.config.FeatureConfig;
import app.di.prefs.BaseUrlHelper;
import app.zenvoto.ZenvotoApi;
import app.login.support.DeviceInfoProvider;
import app.messagequeue.NotificationSocket;
import app.prefs2.IntentEvents;
import app.prefs2.UserPreferences;
import app.tvapi.LoginApi;
import api.ProvisionRepository;
import tvapi.SessionApi;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class PlatformSessionFactory implements javax.inject.Provider<SessionHandler2> {
    private final AppModule module;

    private final javax.inject.Provider<AuthPlatformResolver> platformProvider;

    private final javax.inject.Provider<ZenvotoApi> zenvotoHelperProvider;

    private final javax.inject.Provider<DeviceInfoProvider> deviceInfoProvider;

    private final javax.inject.Provider<CacheInvalidator> cacheCleanerProvider;

    /**
     * UserPreferences is the same type that SharedPreferencesFactory supplies from the Application
     * and FeatureConfig.
     */
    private final javax.inject.Provider<UserPreferences> sharedPrefsProvider;

    private final javax.inject.Provider<BackoffEvent> backoffEventProvider;

    private final javax.inject.Provider<ProvisionRepository> provisionProvider;

    private final javax.inject.Provider<SessionApi> sessionRestApiProvider;

    /**
     * Typed as MutableStateFlow<String> rather than a read-only StateFlow, so the session handler
     * receives a flow whose type allows writes. AppLocaleFlowFactory, by contrast, narrows its
     * flow to read-only.
     */
    private final javax.inject.Provider<MutableStateFlow<String>> loginEventProvider;

    private final javax.inject.Provider<BaseUrlHelper> baseUrlHelperProvider;

    private final javax.inject.Provider<NotificationSocket> messageQueueProvider;

    /**
     * PairingComponent is resolved like any other dependency on each get(), so whether the
     * instance is new or shared is up to that provider.
     */
    private final javax.inject.Provider<PairingComponent> componentProvider;

    private final javax.inject.Provider<FeatureConfig> flavorConstantsProvider;

    private final javax.inject.Provider<LoginApi> paringTransactionProvider;

    private final javax.inject.Provider<IntentEvents> broadcastIntentMapProvider;

    /**
     * Boxed here and unboxed in get(), because the module method takes a primitive int.
     */
    private final javax.inject.Provider<Integer> featureLevelProvider;

    /**
     * The sixteen providers follow the module in one fixed order. The create and
     * providePlatformSession signatures and the calls in create and get() all repeat that order.
     * Adding a dependency means inserting it at the same position in each of them and adding a
     * field here.
     */
    public PlatformSessionFactory(AppModule module,
            javax.inject.Provider<AuthPlatformResolver> platformProvider,
            javax.inject.Provider<ZenvotoApi> zenvotoHelperProvider,
            javax.inject.Provider<DeviceInfoProvider> deviceInfoProvider,
            javax.inject.Provider<CacheInvalidator> cacheCleanerProvider,
            javax.inject.Provider<UserPreferences> sharedPrefsProvider,
            javax.inject.Provider<BackoffEvent> backoffEventProvider,
            javax.inject.Provider<ProvisionRepository> provisionProvider,
            javax.inject.Provider<SessionApi> sessionRestApiProvider,
            javax.inject.Provider<MutableStateFlow<String>> loginEventProvider,
            javax.inject.Provider<BaseUrlHelper> baseUrlHelperProvider,
            javax.inject.Provider<NotificationSocket> messageQueueProvider,
            javax.inject.Provider<PairingComponent> componentProvider,
            javax.inject.Provider<FeatureConfig> flavorConstantsProvider,
            javax.inject.Provider<LoginApi> paringTransactionProvider,
            javax.inject.Provider<IntentEvents> broadcastIntentMapProvider,
            javax.inject.Provider<Integer> featureLevelProvider) {
        this.module = module;
        this.platformProvider = platformProvider;
        this.zenvotoHelperProvider = zenvotoHelperProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.cacheCleanerProvider = cacheCleanerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.backoffEventProvider = backoffEventProvider;
        this.provisionProvider = provisionProvider;
        this.sessionRestApiProvider = sessionRestApiProvider;
        this.loginEventProvider = loginEventProvider;
        this.baseUrlHelperProvider = baseUrlHelperProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.componentProvider = componentProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.paringTransactionProvider = paringTransactionProvider;
        this.broadcastIntentMapProvider = broadcastIntentMapProvider;
        this.featureLevelProvider = featureLevelProvider;
    }

    public static PlatformSessionFactory create(AppModule module,
            javax.inject.Provider<AuthPlatformResolver> platformProvider,
            javax.inject.Provider<ZenvotoApi> zenvotoHelperProvider,
            javax.inject.Provider<DeviceInfoProvider> deviceInfoProvider,
            javax.inject.Provider<CacheInvalidator> cacheCleanerProvider,
            javax.inject.Provider<UserPreferences> sharedPrefsProvider,
            javax.inject.Provider<BackoffEvent> backoffEventProvider,
            javax.inject.Provider<ProvisionRepository> provisionProvider,
            javax.inject.Provider<SessionApi> sessionRestApiProvider,
            javax.inject.Provider<MutableStateFlow<String>> loginEventProvider,
            javax.inject.Provider<BaseUrlHelper> baseUrlHelperProvider,
            javax.inject.Provider<NotificationSocket> messageQueueProvider,
            javax.inject.Provider<PairingComponent> componentProvider,
            javax.inject.Provider<FeatureConfig> flavorConstantsProvider,
            javax.inject.Provider<LoginApi> paringTransactionProvider,
            javax.inject.Provider<IntentEvents> broadcastIntentMapProvider,
            javax.inject.Provider<Integer> featureLevelProvider) {
        return new PlatformSessionFactory(module, platformProvider, zenvotoHelperProvider, deviceInfoProvider, cacheCleanerProvider, sharedPrefsProvider, backoffEventProvider, provisionProvider, sessionRestApiProvider, loginEventProvider, baseUrlHelperProvider, messageQueueProvider, componentProvider, flavorConstantsProvider, paringTransactionProvider, broadcastIntentMapProvider, featureLevelProvider);
    }

    /**
     * Static entry point that performs the module call for get(); it can also be called directly
     * with already-resolved values. All sixteen parameter types are distinct, so passing arguments
     * in the wrong order fails to compile rather than delivering the wrong object.
     */
    public static SessionHandler2 providePlatformSession(AppModule instance,
            AuthPlatformResolver platform, ZenvotoApi zenvotoHelper,
            DeviceInfoProvider deviceInfo, CacheInvalidator cacheCleaner,
            UserPreferences sharedPrefs, BackoffEvent backoffEvent, ProvisionRepository provision,
            SessionApi sessionRestApi, MutableStateFlow<String> loginEvent,
            BaseUrlHelper baseUrlHelper, NotificationSocket messageQueue,
            PairingComponent component, FeatureConfig flavorConstants,
            LoginApi paringTransaction, IntentEvents broadcastIntentMap, int featureLevel) {
        // Throws NullPointerException if provideSessionHandler returns null; otherwise the handler
        // is returned as the module produced it.
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSessionHandler(platform, zenvotoHelper, deviceInfo, cacheCleaner, sharedPrefs, backoffEvent, provision, sessionRestApi, loginEvent, baseUrlHelper, messageQueue, component, flavorConstants, paringTransaction, broadcastIntentMap, featureLevel));
    }

    /**
     * This factory holds no SessionHandler2 of its own; every call goes back to the module through
     * providePlatformSession.
     */
    @Override
    public SessionHandler2 get() {
        // Arguments are evaluated left to right, so platformProvider is asked first and
        // featureLevelProvider last. If any provider throws, the ones after it are never called
        // and provideSessionHandler does not run. A null Integer from featureLevelProvider throws
        // at intValue() after the other fifteen have already been resolved.
        return providePlatformSession(module, platformProvider.get(), zenvotoHelperProvider.get(), deviceInfoProvider.get(), cacheCleanerProvider.get(), sharedPrefsProvider.get(), backoffEventProvider.get(), provisionProvider.get(), sessionRestApiProvider.get(), loginEventProvider.get(), baseUrlHelperProvider.get(), messageQueueProvider.get(), componentProvider.get(), flavorConstantsProvider.get(), paringTransactionProvider.get(), broadcastIntentMapProvider.get(), featureLevelProvider.get().intValue());
    }
}
