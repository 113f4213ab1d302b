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
import app.ui.AppComponentProvider;
import api.ProvisionRepository;
import tvapi.SessionApi;

import kotlinx.coroutines.flow.y_2;

/**
 * This builds SessionHandler2 through AppModule.provideTvApiSessionHandler from sixteen inputs
 * plus the module. EndpointGatewayFactory takes a SessionHandler2. Whatever supplies that handler
 * to the gateway therefore needs all of these inputs before the gateway can be built.
 */
public final class PlatformSessionFactory implements gd.a_2<SessionHandler2> {
    private final AppModule module;

    private final gd.a_2<AuthPlatformResolver> platformProvider;

    private final gd.a_2<ZenvotoApi> zenvotoHelperProvider;

    private final gd.a_2<DeviceInfoProvider> deviceInfoProvider;

    private final gd.a_2<CacheInvalidator> cacheCleanerProvider;

    private final gd.a_2<UserPreferences> sharedPrefsProvider;

    private final gd.a_2<BackoffEvent> backoffEventProvider;

    private final gd.a_2<ProvisionRepository> provisionProvider;

    private final gd.a_2<SessionApi> sessionRestApiProvider;

    private final gd.a_2<y_2<String>> loginEventProvider;

    private final gd.a_2<BaseUrlHelper> baseUrlHelperProvider;

    private final gd.a_2<NotificationSocket> messageQueueProvider;

    private final gd.a_2<AppComponentProvider> componentProvider;

    private final gd.a_2<FeatureConfig> flavorConstantsProvider;

    private final gd.a_2<LoginApi> paringTransactionProvider;

    private final gd.a_2<IntentEvents> broadcastIntentMapProvider;

    /**
     * The feature level is held boxed because the provider type needs an object. get() unboxes it
     * with intValue(), which throws NullPointerException if the provider returns null.
     */
    private final gd.a_2<Integer> featureLevelProvider;

    /**
     * The constructor, create and get() all list the providers in one fixed order. A new
     * dependency must be added at the same position in all three and in providePlatformSession.
     */
    public PlatformSessionFactory(AppModule module,
            gd.a_2<AuthPlatformResolver> platformProvider,
            gd.a_2<ZenvotoApi> zenvotoHelperProvider,
            gd.a_2<DeviceInfoProvider> deviceInfoProvider,
            gd.a_2<CacheInvalidator> cacheCleanerProvider,
            gd.a_2<UserPreferences> sharedPrefsProvider,
            gd.a_2<BackoffEvent> backoffEventProvider,
            gd.a_2<ProvisionRepository> provisionProvider,
            gd.a_2<SessionApi> sessionRestApiProvider,
            gd.a_2<y_2<String>> loginEventProvider,
            gd.a_2<BaseUrlHelper> baseUrlHelperProvider,
            gd.a_2<NotificationSocket> messageQueueProvider,
            gd.a_2<AppComponentProvider> componentProvider,
            gd.a_2<FeatureConfig> flavorConstantsProvider,
            gd.a_2<LoginApi> paringTransactionProvider,
            gd.a_2<IntentEvents> broadcastIntentMapProvider,
            gd.a_2<Integer> featureLevelProvider) {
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
            gd.a_2<AuthPlatformResolver> platformProvider,
            gd.a_2<ZenvotoApi> zenvotoHelperProvider,
            gd.a_2<DeviceInfoProvider> deviceInfoProvider,
            gd.a_2<CacheInvalidator> cacheCleanerProvider,
            gd.a_2<UserPreferences> sharedPrefsProvider,
            gd.a_2<BackoffEvent> backoffEventProvider,
            gd.a_2<ProvisionRepository> provisionProvider,
            gd.a_2<SessionApi> sessionRestApiProvider,
            gd.a_2<y_2<String>> loginEventProvider,
            gd.a_2<BaseUrlHelper> baseUrlHelperProvider,
            gd.a_2<NotificationSocket> messageQueueProvider,
            gd.a_2<AppComponentProvider> componentProvider,
            gd.a_2<FeatureConfig> flavorConstantsProvider,
            gd.a_2<LoginApi> paringTransactionProvider,
            gd.a_2<IntentEvents> broadcastIntentMapProvider,
            gd.a_2<Integer> featureLevelProvider) {
        return new PlatformSessionFactory(module, platformProvider, zenvotoHelperProvider, deviceInfoProvider, cacheCleanerProvider, sharedPrefsProvider, backoffEventProvider, provisionProvider, sessionRestApiProvider, loginEventProvider, baseUrlHelperProvider, messageQueueProvider, componentProvider, flavorConstantsProvider, paringTransactionProvider, broadcastIntentMapProvider, featureLevelProvider);
    }

    /**
     * featureLevel is a primitive int here, so unboxing happens in get() and a null never reaches
     * the module.
     */
    public static SessionHandler2 providePlatformSession(AppModule instance,
            AuthPlatformResolver platform, ZenvotoApi zenvotoHelper,
            DeviceInfoProvider deviceInfo, CacheInvalidator cacheCleaner,
            UserPreferences sharedPrefs, BackoffEvent backoffEvent, ProvisionRepository provision,
            SessionApi sessionRestApi, y_2<String> loginEvent,
            BaseUrlHelper baseUrlHelper, NotificationSocket messageQueue,
            AppComponentProvider component, FeatureConfig flavorConstants,
            LoginApi paringTransaction, IntentEvents broadcastIntentMap, int featureLevel) {
        return xb.e_2.e(instance.provideTvApiSessionHandler(platform, zenvotoHelper, deviceInfo, cacheCleaner, sharedPrefs, backoffEvent, provision, sessionRestApi, loginEvent, baseUrlHelper, messageQueue, component, flavorConstants, paringTransaction, broadcastIntentMap, featureLevel));
    }

    /**
     * Every call pulls a value from all sixteen providers, in parameter order, before the module
     * is invoked. A provider that throws aborts the whole build.
     */
    @Override
    public SessionHandler2 get() {
        return providePlatformSession(module, platformProvider.get(), zenvotoHelperProvider.get(), deviceInfoProvider.get(), cacheCleanerProvider.get(), sharedPrefsProvider.get(), backoffEventProvider.get(), provisionProvider.get(), sessionRestApiProvider.get(), loginEventProvider.get(), baseUrlHelperProvider.get(), messageQueueProvider.get(), componentProvider.get(), flavorConstantsProvider.get(), paringTransactionProvider.get(), broadcastIntentMapProvider.get(), featureLevelProvider.get().intValue());
    }
}
