/*
 * Builds the app's object graph: each provide method constructs or returns one dependency from the
 * ones passed in, so the parameters of one method are the results of others. Preferences, the
 * RestApiFactory and the FeatureConfig feed most repositories and helpers. The class holds no
 * state of its own, and call order comes only from these parameter links. For example, an
 * AppComponent must exist before provideProvisionRepository can read from it, and a
 * SessionHandler2 must exist before the logout event can be taken from it.
 */
package app.di3

import analytics.AnalyticsAgentHelper
import android.app.Application
import android.os.Build
import api.ConsentManager
import api.ProvisionRepository
import app.ui.AppUrlBuilder
import app.di.app.SessionValidator
import app.base2.AuthPlatformResolver
import app.base2.BackoffEvent
import app.base2.LogOutEvent
import app.base2.SessionHandler
import app.base2.SessionHandler2
import app.cache.CacheInvalidator
import app.config.FeatureConfig
import app.di.prefs.BaseUrlHelper
import app.di.prefs.DeviceInfo2
import app.di.prefs.DeviceInfoImpl2
import app.di.prefs.RestApiFactory
import app.di.prefs.RestApiFactoryImpl
import app.zenvoto.ZenvotoApi
import app.zenvoto.ZenvotoHelper
import app.login.support.DeviceInfoProvider
import app.messagequeue.NotificationSocket
import app.prefs2.AppPreferences
import app.prefs2.DpConfigModel
import app.prefs2.IntentEvents
import app.prefs2.UserPreferences
import s0.SettingsRepository
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.model.account.UserDataProvider
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints
import app.norvator.tv.norvator.network.NotificationReceiver
import app.tracks.PreferredTrackSelector
import app.tvapi.DeviceRepository
import app.tvapi.DeviceRepositoryImpl
import app.tvapi.LoginApi
import app.tvapi.LoginApiImpl
import app.tvapi.StopMarkerApi
import app.tvapi.StopMarkerRepository
import app.tvapi.TvApi
import app.tvapi.TvRepositoryImpl
import app.userdata.AppUserDataProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import http.BackoffAuthInterceptor
import http.UserAgentInterceptor
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import nl.wellaria.vlaanderen.R
import okhttp3.Interceptor
import tvapi.SessionApi

class AppModule {

    /**
     * A null config throws NullPointerException through the not-null assertion. The preferences
     * are bound to the application context, not to any activity.
     */
    fun provideSharedPrefs(application: Application, flavorConstantsKt: FeatureConfig?): UserPreferences {
        return AppPreferences(application.applicationContext, flavorConstantsKt!!)
    }

    /**
     * Builds the TvApi implementation on top of the shared REST factory, preferences and
     * translation service.
     */
    fun provideUserApi(webRequest: RestApiFactory, sharedPrefs: UserPreferences, translator: TranslationService): TvApi {
        return TvRepositoryImpl(webRequest, sharedPrefs, translator)
    }

    /**
     * Passes the collaborators positionally to SessionHandler in a different order than they
     * arrive. When adding or moving a parameter, check it against the constructor order;
     * featureLevel is the only Int among them.
     */
    fun provideSessionHandler(
        platformProvider: AuthPlatformResolver,
        zenvotoHelper: ZenvotoApi,
        deviceInfoProvider: DeviceInfoProvider,
        cacheCleaner: CacheInvalidator,
        sharedPrefs: UserPreferences,
        backoffEvent: BackoffEvent,
        provisionProvider: ProvisionRepository,
        sessionRestApi: SessionApi,
        loginEvent: MutableSharedFlow<String?>,
        baseUrlHelper: BaseUrlHelper,
        messageQueue: NotificationSocket,
        componentProvider: PairingComponent,
        flavorConstants: FeatureConfig,
        paringTransaction: LoginApi,
        broadcastIntentMap: IntentEvents,
        featureLevel: Int
    ): SessionHandler2 {
        return SessionHandler(
            sharedPrefs,
            deviceInfoProvider,
            platformProvider,
            zenvotoHelper,
            cacheCleaner,
            sessionRestApi,
            featureLevel,
            provisionProvider,
            backoffEvent,
            loginEvent,
            baseUrlHelper,
            paringTransaction,
            messageQueue,
            broadcastIntentMap,
            componentProvider,
            flavorConstants
        )
    }

    /**
     * featureLevel is passed second, ahead of the markers event, in the order the
     * StopMarkerRepository constructor takes them.
     */
    fun provideStopMarkerApi(
        webRequest: RestApiFactory,
        markersEvent: MutableSharedFlow<Unit>,
        featureLevel: Int
    ): StopMarkerApi {
        return StopMarkerRepository(webRequest, featureLevel, markersEvent)
    }

    /**
     * The interceptor needs the session handler, token validator and backoff event together, so a
     * SessionHandler2 must be built before it.
     */
    fun provideAuthInterceptor(
        tvApiSessionHandler: SessionHandler2,
        tokenValidator: SessionValidator,
        backoffEvent: BackoffEvent,
        endpoint: String
    ): BackoffAuthInterceptor {
        return BackoffAuthInterceptor(tvApiSessionHandler, tokenValidator, backoffEvent, endpoint)
    }

    fun provideUserDataProvider(
        sharedPrefs: UserPreferences,
        flavorConstants: FeatureConfig,
        configModel: DpConfigModel
    ): UserDataProvider {
        return AppUserDataProvider(sharedPrefs, flavorConstants, configModel)
    }

    /**
     * Returns a fixed constant written into this method; it never changes at runtime.
     */
    fun provideBuildTimestamp(): Int {
        return 1695375065
    }

    /**
     * Combines the logging and user-agent interceptors, the pairing component, the base URL
     * helper, the endpoint and the config model into the factory that the repositories below
     * receive.
     */
    fun provideWebRequest(
        application: Application,
        dpConfigModel: DpConfigModel,
        loggingInterceptor: Interceptor,
        userAgentInterceptor: UserAgentInterceptor,
        componentProvider: PairingComponent,
        baseUrlHelper: BaseUrlHelper,
        endpoint: String
    ): RestApiFactory {
        return RestApiFactoryImpl(
            application,
            dpConfigModel,
            loggingInterceptor,
            userAgentInterceptor,
            componentProvider,
            baseUrlHelper,
            endpoint
        )
    }

    /**
     * Only the FCM sender id is taken from the feature config; PushRegistrarImpl sends it on both
     * register and unregister calls.
     */
    fun providePushRegistrar(webRequest: RestApiFactory, flavorConstants: FeatureConfig): PushRegistrar {
        return PushRegistrarImpl(webRequest, flavorConstants.fcmSenderId)
    }

    /**
     * Returns the same MutableStateFlow typed as read-only. Readers see every value written
     * through the mutable reference but cannot set one themselves.
     */
    fun provideAppLocale(mutableAppLocale: MutableStateFlow<Locale>): StateFlow<Locale> {
        return mutableAppLocale
    }

    /**
     * Cue points are read from preferences at the moment this is called.
     */
    fun provideAssetCuePoints(sp: UserPreferences): AssetCuePoints {
        return sp.getAssetCuePoints()
    }

    fun provideBroadcastIntentMap(): IntentEvents {
        return AppIntentEvents()
    }

    fun provideAccountHelper(helper: UserPreferences, userDataProvider: UserDataProvider): AppUrlBuilder {
        return AppUrlBuilder(helper, userDataProvider)
    }

    /**
     * The Android release string is read on the device from Build.VERSION.RELEASE, and the version
     * code comes in as a parameter. The other values are fixed literals passed positionally to
     * DpConfigModel, so their order must follow its constructor.
     */
    fun provideConfigModel(versionCode: Int): DpConfigModel {
        val release: String = Build.VERSION.RELEASE
        return DpConfigModel(
            LoginActivity::class.java,
            versionCode,
            "10.4",
            ForceUpdateActivity::class.java,
            NotificationReceiver::class.java,
            false,
            "mobid.",
            "A",
            release
        )
    }

    /**
     * Creates a new AnalyticsAgentHelper on each call, bound to the application context and the
     * given coroutine scope, and hands it to SessionComponent. The Zenvoto helper is passed only
     * to the analytics helper, not to the component.
     */
    fun provideAppComponent(
        application: Application,
        flavorConstantsKt: FeatureConfig,
        sharedPreferencesHelper: UserPreferences,
        scope: CoroutineScope,
        loggingInterceptor: Interceptor,
        requestsHelper: DeviceInfo2,
        zenvotoHelper: ZenvotoHelper,
        provisionProvider: ProvisionRepository,
        settingsManager: SettingsRepository,
        login: PairingRepository
    ): AppComponent {
        val applicationContext = application.applicationContext
        // FirebaseAnalytics.getInstance returns the library's shared instance for this context.
        val firebaseAnalytics = FirebaseAnalytics.getInstance(application.applicationContext)
        val analyticsAgentHelper = AnalyticsAgentHelper(
            applicationContext,
            sharedPreferencesHelper,
            firebaseAnalytics,
            scope,
            zenvotoHelper
        )
        return SessionComponent(
            application,
            sharedPreferencesHelper,
            flavorConstantsKt,
            analyticsAgentHelper,
            loggingInterceptor,
            requestsHelper,
            provisionProvider,
            settingsManager,
            login
        )
    }

    /**
     * The scheme is read from string resources, so it follows the build's resource values.
     */
    fun provideDeepLinkScheme(application: Application): String {
        return application.getString(R.string.deep_link_scheme)
    }

    fun providePreferredTrackSelector(
        appLocale: StateFlow<Locale>,
        sharedPrefs: UserPreferences
    ): PreferredTrackSelector {
        return PreferredTrackSelector(appLocale, sharedPrefs)
    }

    /**
     * The argument order differs from the parameter order: the permission checker goes second to
     * DeviceRepositoryImpl.
     */
    fun provideTvApi(
        webRequest: RestApiFactory,
        sharedPrefs: UserPreferences,
        cacheCleaner: CacheInvalidator,
        permissionManager: PermissionChecker
    ): DeviceRepository {
        return DeviceRepositoryImpl(webRequest, permissionManager, sharedPrefs, cacheCleaner)
    }

    fun provideZenvotoApplicationCode(): String {
        return "ZENVOTO_APP_CODE"
    }

    fun provideVersionCode(): Int {
        return 2476
    }

    fun provideFeatureLevel(): Int {
        return 4
    }

    /**
     * Reads the flag straight from the feature config, with no override here.
     */
    fun provideAnalyticsEnabled(flavorConstantsKt: FeatureConfig): Boolean {
        return flavorConstantsKt.analyticsEnabled
    }

    /**
     * Returns the endpoint stored in preferences at call time; a String already handed out does
     * not follow later changes.
     */
    fun provideEndpoint(sp: UserPreferences): String {
        return sp.endpoint
    }

    /**
     * The logout event is taken from the session handler rather than created here.
     */
    fun provideLogOutEvent(sessionHandler: SessionHandler2): LogOutEvent {
        return sessionHandler.getLogOutEvent()
    }

    fun provideLogin(
        webRequest: RestApiFactory,
        flavorConstants: FeatureConfig,
        sharedPrefs: UserPreferences,
        requestsHelper: DeviceInfo2
    ): PairingRepository {
        return PairingRepository(webRequest, flavorConstants, sharedPrefs, requestsHelper)
    }

    /**
     * Exposes the same repository object under its MembersApi interface, with no wrapper.
     */
    fun provideDataAccess(dataAccess: MembersRepository): MembersApi {
        return dataAccess
    }

    fun provideParingTransaction(
        webRequest: RestApiFactory,
        requestsHelper: DeviceInfo2,
        deviceInfoProvider: DeviceInfoProvider,
        flavorConstants: FeatureConfig,
        sharedPrefs: UserPreferences
    ): LoginApi {
        return LoginApiImpl(webRequest, requestsHelper, deviceInfoProvider, flavorConstants, sharedPrefs)
    }

    /**
     * The parameters are swapped for ParentalControlRepository, which takes the REST factory
     * first.
     */
    fun provideSettingsService(sp: UserPreferences, webRequest: RestApiFactory): ParentalControl {
        return ParentalControlRepository(webRequest, sp)
    }

    /**
     * LoginGuard receives the application context, the preferences and the activity class held in
     * the config model's loginActivityClass.
     */
    fun providePermissionManager(
        application: Application,
        sharedPrefs: UserPreferences,
        dpConfigModel: DpConfigModel
    ): PermissionChecker {
        val applicationContext = application.applicationContext
        val activityClass: Class<*> = dpConfigModel.loginActivityClass
        return LoginGuard(applicationContext, sharedPrefs, activityClass)
    }

    fun provideMerchantDomain(): String {
        return ""
    }

    /**
     * Reads provisionInfo from an existing AppComponent, so the component must be built before
     * this runs.
     */
    fun provideProvisionRepository(dpi: AppComponent): ConsentManager {
        return dpi.provisionInfo
    }

    /**
     * The user id is nullable here, while the device id below is typed as non-null.
     */
    fun provideUserId(sp: UserPreferences): String? {
        return sp.getUserId()
    }

    fun provideDeviceId(sp: UserPreferences): String {
        return sp.getDeviceId()
    }

    /**
     * Every parameter except the config model is nullable but asserted with !!, so a null throws
     * NullPointerException. The two id prefixes are taken from the config model.
     */
    fun provideRequestsHelper(
        sharedPrefs: UserPreferences?,
        flavorConstants: FeatureConfig?,
        application: Application?,
        configModel: DpConfigModel
    ): DeviceInfo2 {
        return DeviceInfoImpl2(
            sharedPrefs!!,
            flavorConstants!!,
            application!!,
            configModel.idxIdPrefix,
            configModel.deviceIdPrefix,
        )
    }

    /**
     * Named arguments keep this call correct even if SettingsRepository reorders its parameters.
     */
    fun provideSettingsManager(sharedPrefs: UserPreferences, webRequest: RestApiFactory, gson: Gson): SettingsRepository {
        return SettingsRepository(
            sharedPrefs = sharedPrefs,
            webRequest = webRequest,
            gson = gson
        )
    }

    companion object
}
