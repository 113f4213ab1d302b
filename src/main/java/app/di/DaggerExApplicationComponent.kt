/*
 * Builds the app's object graph by hand: most services are fields wrapped by single, a memoizing
 * provider whose lambda runs on the first get() and whose result every later get() returns, so
 * objects are created lazily, in dependency order, when first asked for. Modules and factories do
 * the construction, and the fields only wire their outputs together; many of them share the one
 * application scope, userPreferences and featureConfig. Screens reach the graph through getters
 * and accessors that read one provider, inject methods that assign fields on a given target, and a
 * view-model factory over a class-keyed map of providers. Some accessors and providers build a new
 * object on every call instead of memoizing. An instance is made only through Builder, which
 * requires the ExApplicationModule.
 */
package app.di

import app.config.FeatureConfig
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.di.app.NetworkReceiverFactory
import app.cast.CastViewRepository
import app.cast.module.CastControllerModule
import app.connection.ConnectionViewModel
import app.di.app.NetworkModule
import app.di.settings.ParentalControlViewModel
import app.download.DownloadProgressViewModel
import app.filter.DayFilterViewModel
import app.mobiledata.MobileDataUsageViewModel
import vallenor.ValleNorViewModel
import app.language.LanguageSettings
import app.ui.AppComponentProvider
import http.UserAgentProvider
import app.di.prefs.BaseUrlHelper
import app.di2.CoroutineProvider
import app.di3.TranslationService
import app.norvator.tv.norvator.common.AppLifeAwareDataChangeHandler
import app.norvator.tv.norvator.common.AppLifecycleListener
import app.prefs2.DpConfigModel
import app.series.SeriesLabelProvider
import kotlinx.coroutines.CoroutineScope
import app.di2.TranslationsModule
import app.di3.AppModule
import app.download.di.DownloadModule
import app.download3.DownloadServiceMembersInjector
import app.download4.ApplicationFactory
import app.download4.ApplicationStoreFactory
import app.norvator.tv.norvator.ExApplicationModule
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.prefs2.FlavorProvider
import app.prefs2.LocalStore
import app.viewmodel.ViewModelMapFactory
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions
import di.ExApplicationComponent
import javax.inject.Provider
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

/**
 * The application component: builds each binding through the modules and factories of the tree,
 * holding once what the modules mark @Singleton or @Reusable.
 */
class DaggerExApplicationComponent private constructor(
    private val exApplicationModule: ExApplicationModule
) : ExApplicationComponent {

    /**
     * Module fields are plain vals, set in declaration order while the constructor runs. The
     * single lambdas may name modules and providers declared further down (downloadController uses
     * exoPlayerComponentsModule, declared later) only because no get() runs until the constructor
     * has finished; a get() called from an initializer could meet such a field before it is set.
     */
    private val appModule = AppModule()
    private val coroutineProvider = CoroutineProvider()
    private val downloadModule = DownloadModule()
    private val translationsModule = TranslationsModule()

    /**
     * Not cached: each read asks exApplicationModule again, so every lambda below receives
     * whatever getApplication() returns at the moment that lambda runs.
     */
    private val application: Application get() = exApplicationModule.getApplication()

    /**
     * Wraps the lambda in Dagger's DoubleCheck, which runs it at most once under a lock on the
     * first get() and then hands out the stored result. The lambdas call each other's get(), so
     * the fields must form no cycle: a provider reached again while its own lambda is still
     * running would re-enter that lambda and recurse without end.
     */
    private fun <T> single(create: () -> T): Provider<T> = DoubleCheck.provider(Provider { create() })

    /**
     * The one application CoroutineScope, created on first use; most services here, the download
     * service, several inject targets and both applicationScope() and getScope() hand out this
     * same instance.
     */
    private val scope = single { coroutineProvider.createApplicationScope() }
    /**
     * getSystemService returns an untyped object, hence the cast. The same manager goes to the
     * download control, the network receiver, the error handler, the player's network monitor,
     * DownloadQualityView and the details factory.
     */
    private val connectivityManager = single {
        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
    /**
     * One instance reaches the error handler, the session handler, the auth interceptor,
     * LoginViewModel, the landing and login view-model factories and LoginPresenter.
     */
    private val backoffEvent = single { exApplicationModule.provideBackoffEvent() }
    private val appStateEvent = single { exApplicationModule.provideRetryFlow() }
    /**
     * Built from FlavorProvider's default flavour rather than taken from a module; this memoized
     * config is what getFlavorConstants, imageLoader and every flavorConstants field hand out.
     */
    private val featureConfig = single { FlavorProvider().createDefaultFlavor() }
    /**
     * Depends on featureConfig, so the first get() of nearly any service creates the flavour
     * config first; almost every other field reads preferences through this one instance.
     */
    private val userPreferences = single { appModule.provideSharedPrefs(application, featureConfig.get()) }
    /**
     * The version code is computed once, when the model is created; ProfileNotifier and
     * LaunchViewModel call provideVersionCode() again on their own instead of reading it from this
     * model.
     */
    private val dpConfigModel = single { appModule.provideConfigModel(appModule.provideVersionCode()) }
    /**
     * Each of these three values is created once and shared: fullStorageEvent goes to the error
     * handler and the download service, progressEvent to the download service and the download
     * view models, downloadStateEvent to the controller, DownloadsViewModel and
     * DownloadBottomSheet.
     */
    private val fullStorageEvent = single { downloadModule.provideDownloadConfig() }
    private val progressEvent = single { downloadModule.provideDownloadOptions() }
    private val downloadStateEvent = single { downloadModule.provideDownloadSettings() }
    private val databaseProvider = single { downloadModule.provideDatabaseProvider(application) }
    /**
     * The cache is opened over databaseProvider, so that provider is created first; the download
     * manager, the playback cache data sources and mediaSource all reuse this cache.
     */
    private val simpleCache = single { downloadModule.provideSimpleCache(application, databaseProvider.get()) }
    /**
     * Built by static factories from the application alone; the download control, the download
     * service and the download view models all get these same two instances.
     */
    private val pauseDownloadUseCase = single { ApplicationFactory.newInstance(application) }
    private val downloadServiceController = single { ApplicationStoreFactory.newInstance(application) }
    private val connectionListener = single {
        // Combines preferences, the download service controller, the pause use case, connectivity
        // and the scope. The network receiver is built on top of this listener, so the first get()
        // of networkReceiver creates it first.
        exApplicationModule.provideDownloadControl(
            userPreferences.get(), downloadServiceController.get(), pauseDownloadUseCase.get(),
            connectivityManager.get(), scope.get()
        )
    }
    private val networkReceiver = single {
        // The one receiver shared by the error handler, ConnectionViewModel, the download
        // notifier, DownloadsViewModel, the playback stats tracker and the inject targets that
        // take one.
        NetworkReceiverFactory.provideNetworkReceiver(application, connectivityManager.get(), connectionListener.get())
    }
    /**
     * The store works in the application scope; translationService, translationsLoader and
     * newTranslationsEvent are all built over this same store.
     */
    private val translationsStore = single { translationsModule.createTranslationsStore(application, scope.get()) }
    private val translationService = single {
        // The BbCode processor is created inside this memoized lambda, so exactly one exists and
        // it lives as long as the translation service.
        translationsModule.createTranslationService(
            userPreferences.get(), translationsModule.createBbCodeProcessor(), featureConfig.get(), translationsStore.get()
        )
    }
    /**
     * Wraps preferences once; login, launch, library, developer information and SSO login all read
     * base URLs through this helper.
     */
    private val baseUrlHelper = single { BaseUrlHelper(userPreferences.get()) }
    private val errorHandlerProvider = single {
        // Pulls in the network receiver and the translation service, so the first read of
        // errorHandler also builds the download control behind the receiver and the translation
        // store.
        exApplicationModule.provideErrorHandler(
            application, connectivityManager.get(), networkReceiver.get(), backoffEvent.get(), scope.get(),
            translationService.get(), fullStorageEvent.get()
        )
    }
    /**
     * The locale flow is read from preferences once; preferredLocale, LanguageSettings and the
     * provision merger all take this same flow.
     */
    private val localeFlow = single { exApplicationModule.provideLocaleFlow(userPreferences.get()) }
    private val preferredLocale = single { appModule.provideAppLocale(localeFlow.get()) }
    private val seriesLabelProvider = single { SeriesLabelProvider(translationService.get()) }
    private val networkModule = NetworkModule()
    private val niddler = single { networkModule.provideNiddler(application) }
    /**
     * The one logging interceptor, passed to each of the web request, OkHttp, auth, session,
     * translation, session validator and download API builders.
     */
    private val loggingInterceptor = single { networkModule.provideNiddlerInterceptor(niddler.get()) }
    /**
     * Computed once from the config model and flavour; the user-agent interceptor, the messaging
     * data provider and userAgent() all share this string.
     */
    private val userAgentString = single { networkModule.buildUserAgent(dpConfigModel.get(), featureConfig.get()) }
    private val userAgentInterceptor = single { UserAgentProvider.createForUserAgent(userAgentString.get()) }
    /**
     * Resolved once, at first use, from preferences and flavour; clients already built with it
     * keep that value even if the stored preferences change later.
     */
    private val endpoint = single { networkModule.resolveEndpoint(userPreferences.get(), featureConfig.get()) }
    private val pairingComponent = single { AppComponentProvider() }
    /**
     * The shared web request client; settings, login, user, members, devices, push registration
     * and stop-marker APIs are all built over it.
     */
    private val restApiFactory = single {
        appModule.provideWebRequest(
            application, dpConfigModel.get(), loggingInterceptor.get(), userAgentInterceptor.get(), pairingComponent.get(),
            baseUrlHelper.get(), endpoint.get()
        )
    }
    private val deviceInfo2 = single {
        // Reads preferences, flavour, application and config model once; login, session, streaming
        // and device-info services share this helper.
        appModule.provideRequestsHelper(userPreferences.get(), featureConfig.get(), application, dpConfigModel.get())
    }
    private val settingsRepository = single {
        // The settings manager gets its Gson straight from preferences' getGson() rather than
        // through the gson field.
        appModule.provideSettingsManager(userPreferences.get(), restApiFactory.get(), userPreferences.get().getGson())
    }
    private val pairingRepository = single {
        // The IDX index server of the settings, else the flavour's (as the TV API endpoint); it
        // serves the phone number look-up (msisdnauth/) too.
        val idxServer = userPreferences.get().customIdxServer
        // With customIdxServer set to some address S, the object delegates every FeatureConfig
        // member to the flavour except serverUrl and msisdnBaseUrl, which both return S; when it
        // is null, config stays null and the plain flavour is passed. The server is read once, at
        // first get(), so a later change in preferences is not seen by this memoized repository.
        val config = idxServer?.let { server ->
            object : FeatureConfig by featureConfig.get() { override val serverUrl = server; override val msisdnBaseUrl = server }
        }
        appModule.provideLogin(restApiFactory.get(), config ?: featureConfig.get(), userPreferences.get(), deviceInfo2.get())
    }
    private val tvApiProvider = single {
        // The TV API used by most data screens and repositories; created over restApiFactory with
        // preferences and translations.
        appModule.provideUserApi(restApiFactory.get(), userPreferences.get(), translationService.get())
    }
    private val languageSettingsProvider = single {
        // Language settings sit over preferences, the settings repository and the locale flow, and
        // launch their work in the application scope.
        LanguageSettings(userPreferences.get(), settingsRepository.get(), scope.get(), localeFlow.get())
    }
    private val castControllerModule = CastControllerModule()
    private val castContext = single {
        // isCastFlavorWithOption is evaluated against the flavour on each call; castContext and
        // castViewRepository each evaluate it for themselves.
        castControllerModule.createCastContext(application, castControllerModule.isCastFlavorWithOption(featureConfig.get()))
    }
    private val castViewRepository = single {
        // The media router and route selector are created inside this lambda, once; castViewModel
        // asks for its own media router separately.
        CastViewRepository(
            scope.get(), userPreferences.get(),
            castContext.get(),
            castControllerModule.getMediaRouter(application), castControllerModule.createMediaRouteSelector(userPreferences.get()),
            castControllerModule.isCastFlavor(featureConfig.get()), castControllerModule.isCastFlavorWithOption(featureConfig.get()),
            castControllerModule.isPlayServicesAvailable(application)
        )
    }
    /** The session graph: messaging, provisioning, log-in session, entitlements and purchases. */
    private val gson = single { userPreferences.get().getGson() }
    /**
     * The plain client with only the user-agent and logging interceptors; messaging, receipt
     * checks, package fetches, token login, deep links, fingerprints, heartbeats, SSO auth and the
     * Glide module use it, while authOkHttpClient adds the auth interceptor.
     */
    private val okHttpClient = single { networkModule.provideOkHttpClient(userAgentInterceptor.get(), loggingInterceptor.get()) }
    // The auth APIs (BaseAuthApi) call only provisioned authentication functions, whose bearer AuthInterceptor adds; the
    // client secret isn't in this tree, so CLIENT_SECRET functions go unsigned.
    private val authOkHttpClient = single {
        // A first get() here pulls consentManager, hence appComponent, provisionRepository and
        // zenvotoHelper, so the auth client is among the costliest entries to create;
        // LogoutHandler, the landing factory's demo login, reverse pairing and LoginService use
        // it.
        networkModule.provideAuthenticatedOkHttpClient(loggingInterceptor.get(),
            app.auth2.AuthInterceptor(userPreferences.get(), consentManager.get(), app.auth2.RequestSigner(null, null, Charsets.UTF_8)),
            userAgentInterceptor.get())
    }
    /**
     * The main dispatcher handed to services and view models that take one; LiveTvViewModel is
     * given Dispatchers.IO directly instead.
     */
    private val dispatcher = single { coroutineProvider.createMainDispatcher() }
    /**
     * One shared flow; the stop-marker repository, the SSO controller, the language watcher, the
     * member selector, Discovery and the details factory all take this instance.
     */
    private val unitFlow = single { exApplicationModule.provideUnitFlow() }
    private val languageCodeFlow = single { exApplicationModule.provideLanguageCodeFlow() }
    /**
     * Provided with a general type; paymentManager casts it to a MutableSharedFlow of payment
     * states, while NavBarViewModel receives it as provided.
     */
    private val paymentEvent = single { exApplicationModule.provideEventFlow() }
    /**
     * The raw foreground flag; ProfileNotifier and processResumedEvent() turn it into a trigger,
     * and ShortEpgWatcher and isProcessResumedFlow() take it as is.
     */
    private val isProcessResumed = single { exApplicationModule.provideIsProcessResumed() }
    /**
     * One invalidator shared by every repository here that takes one, and injected as
     * TvBaseActivity's cacheCleaner.
     */
    private val cacheInvalidator = single { app.cache.CacheInvalidator() }
    /**
     * The shared broadcast intent map; the session handler, entitlements, NPVR, the BouquetEpg
     * view model, the messaging service and the notification receiver all get this instance.
     */
    private val intentEvents = single { appModule.provideBroadcastIntentMap() }
    private val messagingModule = app.messagequeue.MessagingModule()
    /**
     * The messaging channel is built over the plain OkHttp client and the user-agent string, with
     * a SystemClock2 clock; entitlements, recordings, reminders, bookmarks, the EPG and many view
     * models take this one shared instance.
     */
    private val notificationSocket = single {
        messagingModule.createMessaging(
            messagingModule.createDataProvider(application, okHttpClient.get(), userAgentString.get()), scope.get(),
            app.di.modules.SystemClock2()
        )
    }
    private val sessionModule = app.di2.SessionModule()
    /**
     * The platform is the fixed literal "android", combined with preferences.
     */
    private val platformResolver = single { app.base2.AuthPlatformResolver("android", userPreferences.get()) }
    private val deviceInfoProvider = single {
        // The device name is read from the content resolver once, when this provider is first
        // created.
        app.login.support.DeviceInfoProvider(
            userPreferences.get(), dpConfigModel.get(), deviceInfo2.get(), platformResolver.get(), featureConfig.get(),
            exApplicationModule.provideDeviceName(application.contentResolver)
        )
    }
    private val sessionApi = single {
        // The session REST API has its own client with logging, user agent, preferences and
        // endpoint, separate from restApiFactory.
        networkModule.provideSessionRestApi(loggingInterceptor.get(), userAgentInterceptor.get(), userPreferences.get(), endpoint.get())
    }
    private val translationApi = single {
        // The translation request is built first and the service wrapped around it; both exist
        // once because the lambda is memoized.
        networkModule.provideTranslationService(
            networkModule.provideTranslationRequest(loggingInterceptor.get(), userAgentInterceptor.get(), userPreferences.get(), endpoint.get())
        )
    }
    private val translationsLoader = single {
        // Loads translations into the shared store through the translation API; returned by
        // newTranslationsUseCase() and given to the provision merger and the landing factory.
        app.translations.TranslationsLoader(translationsStore.get(), translationApi.get(), userPreferences.get())
    }
    private val newTranslationsEvent = single { translationsModule.createStringFlowDelegate(translationsStore.get()) }
    private val systemPropertiesMerger = single {
        // Builds the app.base2 ProvisionRepository over a fresh JsonMerger; the
        // api.ProvisionRepository below takes it as its merger, and it also needs
        // appsFlyerTracker, declared further down.
        app.base2.ProvisionRepository(
            userPreferences.get(), notificationSocket.get(), gson.get(), com.savvasdalkitsis.jsonmerger.JsonMerger(),
            translationsLoader.get(), translationService.get(), appsFlyerTracker.get(), featureConfig.get(), localeFlow.get()
        )
    }
    private val provisionRepository = single {
        // The SsoMigrationManager is built inside this lambda, so one exists for the life of this
        // memoized repository; sessionProvisionProvider() returns the repository.
        api.ProvisionRepository(
            sessionApi.get(), platformResolver.get(), deviceInfoProvider.get(), featureConfig.get(), systemPropertiesMerger.get(),
            app.login.SsoMigrationManager(featureConfig.get(), userPreferences.get(), deviceInfoProvider.get(), okHttpClient.get(), gson.get()),
            gson.get(), appModule.provideFeatureLevel()
        )
    }
    private val userDataProvider = single {
        // Shared user data; the download repositories, the account helper, streaming, reverse
        // pairing and userStore all read it.
        appModule.provideUserDataProvider(userPreferences.get(), featureConfig.get(), dpConfigModel.get())
    }
    private val zenvotoModule = app.zenvoto.ZenvotoModule()
    private val deepLinkModule = app.di.factory.DeepLinkModule()
    /**
     * The Zenvoto event flow comes from the deep-link module and goes both to zenvotoHelper and to
     * TvBaseActivity.
     */
    private val zenvotoEventFlow = single { deepLinkModule.provideConsumableFlow() }
    private val deepLinkFlow = single {
        // A StateFlow that starts holding an empty Consumable; TvBaseActivity and
        // InAppMessagingDeepLinkActivity both receive this one instance, so a value either sets is
        // visible to the other.
        kotlinx.coroutines.flow.MutableStateFlow(app.norvator.tv.norvator.model.consumable.Consumable<String>(null))
    }
    private val badgeEvent = single { zenvotoModule.provideBadgeFlow() }
    @Suppress("UNCHECKED_CAST")
    private val zenvotoHelper = single {
        // The cast checks only that the flow is a MutableStateFlow; its String type argument is
        // erased and not checked, hence the suppression.
        zenvotoModule.provideZenvotoHelper(
            application, zenvotoEventFlow.get(),
            app.csat.DeepLinkParser(appModule.provideAccountHelper(userPreferences.get(), userDataProvider.get())),
            userPreferences.get(), badgeEvent.get(), scope.get(),
            zenvotoModule.provideCredentialsProvider(appModule.provideBuildTimestamp(), appModule.provideZenvotoApplicationCode()),
            languageCodeFlow.get() as kotlinx.coroutines.flow.MutableStateFlow<String>
        )
    }
    private val appComponent = single {
        // Aggregates many finished services, among them zenvotoHelper, provisionRepository,
        // settings and pairing, so it is created late in any chain; consentManager, entitlements,
        // the stop-marker controller, several view models and screens, mediaRouter and
        // analyticsTracker all resolve through it.
        appModule.provideAppComponent(
            application, featureConfig.get(), userPreferences.get(), scope.get(), loggingInterceptor.get(), deviceInfo2.get(),
            zenvotoHelper.get(), provisionRepository.get(), settingsRepository.get(), pairingRepository.get()
        )
    }
    /**
     * Derived from appComponent; returned by getProvisionRepository() and injected as
     * TvBaseActivity's provisionRepository.
     */
    private val consentManager = single { appModule.provideProvisionRepository(appComponent.get()) }
    private val loginApi = single {
        // The pairing transaction over the web request client; BaseActivity, the session handler
        // and LoginPresenter all share it.
        appModule.provideParingTransaction(
            restApiFactory.get(), deviceInfo2.get(), deviceInfoProvider.get(), featureConfig.get(), userPreferences.get()
        )
    }
    private val sessionHandler = single {
        // Created only after provisionRepository, loginApi, zenvotoHelper and the session API
        // exist; login, logout, fingerprints, the auth interceptor and logOutEvent all work
        // through this one handler.
        appModule.provideSessionHandler(
            platformResolver.get(), zenvotoHelper.get(), deviceInfoProvider.get(), cacheInvalidator.get(), userPreferences.get(),
            backoffEvent.get(), provisionRepository.get(), sessionApi.get(), languageCodeFlow.get(), baseUrlHelper.get(),
            notificationSocket.get(), pairingComponent.get(), featureConfig.get(), loginApi.get(), intentEvents.get(),
            appModule.provideFeatureLevel()
        )
    }
    private val profileNotifier = single {
        // The resume trigger built inline maps isProcessResumed to one Unit per true value, the
        // same shape processResumedEvent() builds.
        app.controllers.ProfileNotifier(
            tvApiProvider.get(), notificationSocket.get(), systemPropertiesMerger.get(), consentManager.get(), scope.get(),
            userPreferences.get(), appModule.provideVersionCode(),
            kotlinx.coroutines.flow.flow { isProcessResumed.get().collect { if (it) emit(Unit) } }, dispatcher.get()
        )
    }
    private val entitlements = single {
        // The shared entitlements repository; bouquets, asset labels, SSO login, playback
        // restrictions, user info and data refresh all read entitlements through it.
        app.controllers.MsqEntitlementsRepository(
            tvApiProvider.get(), notificationSocket.get(), scope.get(), userPreferences.get(), appComponent.get(),
            intentEvents.get(), cacheInvalidator.get()
        )
    }
    private val ssoLoginController = single {
        // Ties the session handler to profile and entitlement refresh; payments, the language
        // watcher, the member selector, login and profile screens use this one controller.
        app.auth.SsoLoginController(
            sessionHandler.get(), profileNotifier.get(), entitlements.get(), cacheInvalidator.get(), zenvotoHelper.get(), unitFlow.get()
        )
    }
    @Suppress("UNCHECKED_CAST")
    private val paymentManager = single {
        // ReceiptVerifier and PackagesFetcher are built once inside this lambda; ProfileViewModel
        // builds its own PackagesFetcher for each view model.
        sessionModule.createPaymentManager(
            scope.get(), app.ui.ReceiptVerifier(okHttpClient.get(), gson.get(), consentManager.get()), ssoLoginController.get(),
            paymentEvent.get() as kotlinx.coroutines.flow.MutableSharedFlow<payment.PaymentManager.PaymentState?>,
            app.packages.ui.PackagesFetcher(okHttpClient.get(), gson.get(), consentManager.get())
        )
    }
    private val setLangWatcherProvider = single {
        // The language watcher runs in the application scope; setLangWatcher returns it.
        app.norvator.tv.norvator.session.SetLangWatcher(
            settingsRepository.get(), languageSettingsProvider.get(), ssoLoginController.get(), sessionHandler.get(), scope.get(),
            unitFlow.get(), dispatcher.get()
        )
    }
    private val bouquetNotifierProvider = single {
        // The bouquet notifier feeds the asset label enricher, the EPG controller, the QoS tracker
        // and several view models from this one instance.
        app.controllers.BouquetNotifier(
            tvApiProvider.get(), notificationSocket.get(), entitlements.get(), scope.get(), userPreferences.get(), dispatcher.get(),
            cacheInvalidator.get()
        )
    }
    private val assetLabelsProvider = single {
        // Asset labels follow the translations flow and entitlements, in the application scope.
        app.ds.timelabel.AssetLabelsProvider(
            translationService.get(), userPreferences.get(), newTranslationsEvent.get(), entitlements.get(), scope.get()
        )
    }
    private val timeLabelProvider = single { app.ds.timelabel.TimeLabelProvider(translationService.get(), preferredLocale.get()) }
    private val assetLabelEnricher = single {
        // The first get() builds bouquets, asset labels and time labels together, and with them
        // entitlements and translations.
        app.ds.timelabel.AssetLabelEnricher(bouquetNotifierProvider.get(), assetLabelsProvider.get(), timeLabelProvider.get())
    }
    private val msqEpgControllerProvider = single {
        // One EPG controller shared by live TV, BouquetEpg, the cast view controller and
        // msqEpgController.
        app.norvator.tv.norvator.msq.MsqEPGController(
            tvApiProvider.get(), bouquetNotifierProvider.get(), notificationSocket.get(), assetLabelEnricher.get(), scope.get(),
            newTranslationsEvent.get()
        )
    }
    private val authenticationResolver = single {
        // Decides authentication from consent, the provision merger and preferences;
        // NavBarViewModel and LaunchViewModel share it.
        app.login.AuthenticationResolver(consentManager.get(), systemPropertiesMerger.get(), userPreferences.get())
    }
    private val tokenLoginRepository = single {
        // Token login goes through the session handler and the plain OkHttp client;
        // deepLinkResolver is its only user here.
        app.login.TokenLoginRepository(
            userPreferences.get(), deviceInfoProvider.get(), consentManager.get(), okHttpClient.get(), sessionHandler.get(), gson.get()
        )
    }
    private val deepLinkResolver = single {
        // The UriResolver is created inside this lambda, once; TvBaseActivity,
        // MessageDetailViewModel and LaunchViewModel share the resolver.
        app.di.factory.DeepLinkResolver(
            app.di.notification.UriResolver(okHttpClient.get(), gson.get()), userPreferences.get(), consentManager.get(),
            tokenLoginRepository.get()
        )
    }
    /**
     * User info joins entitlements with preferences; LaunchViewModel and LoginPresenter share it.
     */
    private val userInfoRepository = single { app.di3.UserInfoRepository(entitlements.get(), userPreferences.get()) }

    /** What the log-in, base and cast screens take from the graph. */
    private val appsFlyerTracker = single { sessionModule.createAnalyticsTracker(application, featureConfig.get()) }
    /**
     * Remote config is taken from the module once and given only to LoginPresenter.
     */
    private val remoteConfig = single { exApplicationModule.provideRemoteConfig() }
    private val loginPrefsChecker = single {
        // provideIsTvDevice is evaluated once here; DownloadsViewModel evaluates it again for
        // itself.
        app.auth.LoginPrefsChecker(exApplicationModule.provideIsTvDevice(application), userPreferences.get())
    }
    private val pushRegistrar = single { appModule.providePushRegistrar(restApiFactory.get(), featureConfig.get()) }
    private val messagingTokenRefresher = single {
        // One token refresher shared by LoginViewModel, LoginActivity and
        // MyFirebaseMessagingService as their firebaseInitializer.
        messaging.token.MessagingTokenRefresher(scope.get(), userPreferences.get(), pushRegistrar.get(), dispatcher.get())
    }
    /**
     * Permissions combine application, preferences and config model; RentFlow, NPVR, devices,
     * settings and profile share this instance.
     */
    private val permissionChecker = single { appModule.providePermissionManager(application, userPreferences.get(), dpConfigModel.get()) }
    /**
     * Derived from the session handler; TvBaseActivity, LoginViewModel and getLogOutEvent() share
     * it.
     */
    private val logOutEvent = single { appModule.provideLogOutEvent(sessionHandler.get()) }
    private val playbackRestrictionChecker = single { app.login.support.PlaybackRestrictionChecker(entitlements.get()) }
    private val membersApi = single {
        // The MembersRepository is built inside this lambda, so one exists behind membersApi.
        appModule.provideDataAccess(app.di3.MembersRepository(restApiFactory.get(), userPreferences.get(), cacheInvalidator.get()))
    }
    private val memberAvailability = single { app.member.MemberAvailability(userPreferences.get()) }
    /**
     * The channel state is taken from castViewRepository once and shared by the member icon binder
     * and the short EPG watcher.
     */
    private val castState = single { castControllerModule.getChannelState(castViewRepository.get()) }
    private val memberIconBinder = single {
        // Shared by NavBarViewModel, BaseCastActivity and TopComponentToolbar.
        app.ui.membericon.MemberIconBinder(
            scope.get(), membersApi.get(), userPreferences.get(), memberAvailability.get(), castState.get(), translationService.get(),
            featureConfig.get(), zenvotoHelper.get(), badgeEvent.get(), application
        )
    }
    /**
     * Cast devices are shown through this view model; it asks castControllerModule for a media
     * router of its own when created.
     */
    private val castViewModel = single { app.cast.CastViewModel(castViewRepository.get(), castControllerModule.getMediaRouter(application)) }

    /** Downloads: the database, the download manager and controller, and the use cases over them. */
    private val downloadsDataModule = app.download.di.DownloadsDataModule()
    /**
     * One downloads database; downloadRepository and the controller's second repository both open
     * it through this provider.
     */
    private val downloadsDatabase = single { downloadsDataModule.provideDownloadsDatabase(application) }
    private val downloadNotificationEvent = single { downloadModule.provideDownloadHelper() }
    private val httpDataSourceFactory = single { downloadModule.provideHttpDataSourceFactory() }
    private val deepLinkBuilder = single { app.di.notification.DeepLinkBuilder(appModule.provideDeepLinkScheme(application)) }
    private val downloadNotifier = single {
        // The download notifier combines translations, the network receiver, deep-link building
        // and preferences; repositories, the controller and the download service share it.
        app.ui.DownloadNotifier(translationService.get(), networkReceiver.get(), deepLinkBuilder.get(), userPreferences.get())
    }
    private val downloadRepository = single {
        // The DownloadIdResolver is created inside this lambda, once.
        downloadsDataModule.provideDownloadStorage(
            downloadsDatabase.get(), app.download2.DownloadIdResolver(userDataProvider.get()), downloadNotifier.get()
        )
    }
    private val downloadController = single {
        // Holds two repositories: the shared downloadRepository and a second one from
        // provideDownloadRepository made only for this controller. The download manager,
        // notification helper, renderers factory and DRM license fetcher are built inside the
        // lambda, so each exists once; the download service gets this controller through
        // injectRepository.
        app.download3.DownloadController(
            application,
            downloadModule.provideDownloadManager(application, databaseProvider.get(), simpleCache.get(), httpDataSourceFactory.get()),
            downloadModule.provideDownloadNotificationHelper(application),
            exoPlayerComponentsModule.createRenderersFactory(application), httpDataSourceFactory.get(),
            app.download4.DrmLicenseFetcher(httpDataSourceFactory.get(), downloadNotificationEvent.get()), scope.get(),
            downloadRepository.get(), downloadStateEvent.get(),
            downloadsDataModule.provideDownloadRepository(downloadsDatabase.get(), userDataProvider.get(), downloadNotifier.get()),
            downloadNotifier.get(), downloadNotificationEvent.get()
        )
    }
    private val fetchDownloadsUseCase = single { app.download4.FetchDownloadsUseCase(downloadController.get()) }
    private val downloadStore = single { app.download4.DownloadStore(application, downloadRepository.get()) }
    /**
     * Coordinates DRM between the controller, the repository and mediaUrlRepository, declared
     * further down; the download view models and the details factory share it.
     */
    private val downloadDrmCoordinator = single { app.download4.DownloadDrmCoordinator(downloadController.get(), downloadRepository.get(), mediaUrlRepository.get(), scope.get()) }
    private val downloadStatisticsManager = single {
        // Download statistics go through the TV API in the application scope.
        app.network.DownloadStatisticsManager(tvApiProvider.get(), userPreferences.get(), scope.get())
    }

    /** Playback statistics: the streaming session and its heartbeat. */
    private val exoPlayerComponentsModule = app.di.providers.ExoPlayerComponentsModule()
    private val streamingManager = single {
        // The streaming session manager; playerStatsTracker and the network monitor both use this
        // one instance.
        app.account.injection.StreamingManager(application, userPreferences.get(), userDataProvider.get(), deviceInfo2.get(), scope.get())
    }
    /**
     * Needs heartbeatController, declared further down; NavBarViewModel and
     * getPlaybackStatistics() share the tracker.
     */
    private val playerStatsTracker = single { app.player3.PlayerStatsTracker(streamingManager.get(), heartbeatController.get()) }
    private val memberSelector = single {
        // One member selector shared by NavBarViewModel, the asset and members view models and the
        // details factory.
        app.member.MemberSelectorImpl(
            scope.get(), memberAvailability.get(), membersApi.get(), userPreferences.get(), ssoLoginController.get(), unitFlow.get()
        )
    }

    /** The details screen and the cast view: bookmarks, recordings, reminders, markers, rent, player. */
    private val contextPermissionChecker = single { permission.PermissionChecker(application) }
    private val deletableEvent = single { exApplicationModule.provideDeletableFlow() }
    private val bookmarkManager = single {
        // Bookmarks react to the deletable flow and to messaging; the cast view controller, the
        // details factory and getBookmarkManager() share them.
        app.bookmark.BookmarkManager(
            userPreferences.get(), tvApiProvider.get(), translationService.get(), deletableEvent.get(), scope.get(),
            notificationSocket.get(), cacheInvalidator.get()
        )
    }
    private val recordingsRepository = single {
        app.controllers.RecordingsMessageRepository(
            tvApiProvider.get(), notificationSocket.get(), scope.get(), cacheInvalidator.get(), userPreferences.get()
        )
    }
    private val remindersRepository = single {
        app.controllers.RemindersRepository(tvApiProvider.get(), notificationSocket.get(), scope.get(), cacheInvalidator.get(), userPreferences.get())
    }
    private val stopMarkerRepository = single {
        app.tvapi.StopMarkerRepository(restApiFactory.get(), appModule.provideFeatureLevel(), unitFlow.get())
    }
    private val rentFlow = single {
        // isRentingEnabled is read once, when the flow is created, so a flavour that later reports
        // another value does not change it.
        app.rent.dialog.RentFlow(
            translationService.get(), permissionChecker.get(), tvApiProvider.get(), notificationSocket.get(), entitlements.get(),
            featureConfig.get(), scope.get(), featureConfig.get().isRentingEnabled
        )
    }
    /**
     * Built by appModule's provideSettingsService over preferences and the web request client;
     * parental control checks, the cast view controller and NorvaRen share it.
     */
    private val parentalControl = single { appModule.provideSettingsService(userPreferences.get(), restApiFactory.get()) }
    private val npvrManager = single {
        app.components.NpvrManager(
            translationService.get(), permissionChecker.get(), notificationSocket.get(), appsFlyerTracker.get(), intentEvents.get(),
            tvApiProvider.get(), featureConfig.get()
        )
    }
    private val sessionValidator = single {
        // Gets a fresh SuccessHeaderInterceptor plus the shared user-agent and logging
        // interceptors.
        networkModule.provideSessionValidator(http.SuccessHeaderInterceptor(), userAgentInterceptor.get(), loggingInterceptor.get(), endpoint.get())
    }
    private val backoffAuthInterceptorProvider = single {
        // Combines the session handler and validator with the backoff event; downloadApi is the
        // one client here built with it, and backoffAuthInterceptor() and getTokenInterceptor()
        // hand it out.
        appModule.provideAuthInterceptor(sessionHandler.get(), sessionValidator.get(), backoffEvent.get(), endpoint.get())
    }
    private val downloadApi = single {
        app.di2.DownloadApiProvider().createDownloadApi(
            loggingInterceptor.get(), userAgentInterceptor.get(), backoffAuthInterceptorProvider.get(), endpoint.get()
        )
    }
    private val mediaParametersFactory = single {
        // The network monitor reads connectivity and the streaming session; mediaUrlRepository,
        // the details factory and getMediaParametersFactory() share it.
        exoPlayerComponentsModule.createNetworkMonitor(connectivityManager.get(), streamingManager.get())
    }
    private val mediaUrlRepository = single {
        // Download tasks use the authenticated download API; downloadDrmCoordinator and the
        // details factory's DownloadManager2 build on it.
        downloadModule.provideDownloadTaskManager(downloadApi.get(), mediaParametersFactory.get(), downloadNotifier.get())
    }
    private val statisticsModule = app.di.providers.StatisticsModule()
    private val debugInfoAdapter = single { app.util3.DebugInfoAdapter() }
    private val qosTracker = single {
        // Created with its own scope from statisticsModule.createScope() instead of the
        // application scope.
        statisticsModule.createStatisticsController(
            notificationSocket.get(), userPreferences.get(), statisticsModule.createScope(), bouquetNotifierProvider.get(), debugInfoAdapter.get()
        )
    }
    /**
     * One bandwidth meter shared by every player newPlayer() builds and by the details factory.
     */
    private val bandwidthMeter = single { app.download2.NorvatorBandwidthMeter(null, null) }
    /**
     * Memoized: every details view-model factory gets this one player, while newPlayer() itself
     * builds anew.
     */
    private val detailsPlayer = single { newPlayer() }
    /**
     * Not memoized: each call builds a new renderers factory, track selector, cache data source
     * factory, load control and analytics collector around the shared bandwidth meter and cache,
     * so OfflinePlayerActivity gets a new player on each inject.
     */
    private fun newPlayer() = run {
        downloadModule.provideExoPlayer(
            application, exoPlayerComponentsModule.createRenderersFactory(application),
            exoPlayerComponentsModule.createTrackSelector(application, qosTracker.get()), bandwidthMeter.get(),
            downloadModule.provideCacheDataSourceFactory(simpleCache.get(), httpDataSourceFactory.get()),
            exoPlayerComponentsModule.createLoadControl(), exoPlayerComponentsModule.createAnalyticsCollector()
        )
    }
    private val fingerprintChecker = single {
        // The only provider that needs the session handler as app.base2.SessionHandler, hence the
        // cast; the cipher comes from CipherFactory over a new AesCipherHelper.
        app.di.session.FingerprintChecker(
            gson.get(), userPreferences.get(), okHttpClient.get(), app.crypto.CipherFactory.provideCipher(app.crypto.AesCipherHelper()),
            sessionHandler.get() as app.base2.SessionHandler, scope.get()
        )
    }
    private val castStopMarkerEvent = single { castControllerModule.createEventFlow() }
    /**
     * The PiP close flow wraps a MutableSharedFlow created once here; the details factory and
     * getPipCloseEvent() share it.
     */
    private val pipCloseEvent = single { app.ui.CurrentAssetFlowDelegate(kotlinx.coroutines.flow.MutableSharedFlow()) }
    private val castController = single { castControllerModule.createCastManager(application, translationService.get(), featureConfig.get()) }
    private val mirrorPlayerProvider = single {
        // The ChromecastView is built inside this lambda, once, and shares castController and
        // castContext with the provider around it.
        app.player2.MirrorPlayerProvider(
            castController.get(), application, castContext.get(), featureConfig.get(),
            app.cast.injection.ChromecastView(
                castController.get(), tvApiProvider.get(), castViewRepository.get(), castContext.get(), appModule.provideFeatureLevel(),
                gson.get(), scope.get(), userPreferences.get(), castStopMarkerEvent.get()
            )
        )
    }
    private val castViewController = single {
        // Builds a ShortEpgWatcher once, inside this lambda, and needs memberSelectionUseCase,
        // declared further down.
        app.cast.ui.CastViewController(
            msqEpgControllerProvider.get(),
            memberSelectionUseCase.get(),
            app.epg.ShortEpgWatcher(msqEpgControllerProvider.get(), scope.get(), isProcessResumed.get(), appStateEvent.get(), castState.get()),
            scope.get(), castViewRepository.get(), parentalControl.get(), bookmarkManager.get(), settingsRepository.get(),
            featureConfig.get(),
            mirrorPlayerProvider.get(),
            newTranslationsEvent.get()
        )
    }

    /** Devices, log-out and the landing screen's view model factory. */
    private val deviceRepository = single {
        // appModule's provideTvApi builds the device transaction; LogoutHandler,
        // DevicesListViewModel and getDevicesListTransaction() share it.
        appModule.provideTvApi(restApiFactory.get(), userPreferences.get(), cacheInvalidator.get(), permissionChecker.get())
    }
    private val logoutHandler = single {
        // Logout touches preferences, session, consent, devices, cache, provisioning, the auth
        // client and Zenvoto through these shared instances.
        app.auth.LogoutHandler(
            userPreferences.get(), sessionHandler.get(), consentManager.get(), deviceRepository.get(), cacheInvalidator.get(),
            provisionRepository.get(), authOkHttpClient.get(), gson.get(), zenvotoHelper.get()
        )
    }
    private val landingViewModelFactory = single {
        // Each argument is a Provider, so dependencies are resolved only when the factory asks for
        // them; the SsoLoginRepository and DemoLoginApi Providers build a new object on each
        // get(), the rest forward to memoized fields.
        landing.LoginViewModelFactory(
            Provider { consentManager.get() }, Provider { userPreferences.get() }, Provider { translationService.get() },
            Provider { app.auth.SsoLoginRepository(userPreferences.get(), sessionHandler.get()) },
            Provider { app.auth.DemoLoginApi(authOkHttpClient.get(), gson.get(), deviceInfoProvider.get()) },
            Provider { languageSettingsProvider.get() }, Provider { translationsLoader.get() }, Provider { newTranslationsEvent.get() },
            Provider { zenvotoHelper.get() }, Provider { backoffEvent.get() }, Provider { notificationSocket.get() }
        )
    }

    /** What the player screen's component takes besides the above. */
    private val heartbeatController = single { heartbeat.HeartbeatController(scope.get(), heartbeat.HeartbeatClient(okHttpClient.get())) }
    private val favouritesRepository = single {
        app.favourites.FavouritesRepository(tvApiProvider.get(), userPreferences.get(), cacheInvalidator.get())
    }
    private val parentalControlChecker = single {
        // isParentalControlEnabled is read once, when the checker is created; the details factory
        // builds its own checker the same way.
        vallenor.ParentalControlChecker(settingsRepository.get(), featureConfig.get().isParentalControlEnabled, parentalControl.get())
    }
    private val playbackAssetResolver = single {
        // Memoized resolver for getAssetDataCollector(); the details factory builds separate
        // resolvers of its own.
        app.ui.PlaybackAssetResolver(
            tvApiProvider.get(), userPreferences.get().getEpisodesCollection(), stopMarkerRepository.get(),
            app.ui.AssetOwnersRepository(tvApiProvider.get())
        )
    }
    private val memberSelectionUseCase = single {
        // The stop-marker API is built inside this lambda, once; the cast view controller and the
        // stop-marker controller share the use case.
        app.controllers.MemberSelectionUseCase(
            appModule.provideStopMarkerApi(restApiFactory.get(), unitFlow.get(), appModule.provideFeatureLevel()),
            notificationSocket.get(), scope.get(), userPreferences.get(), cacheInvalidator.get()
        )
    }

    /** Emits each time the process comes to the foreground (at once when it is there). */
    private fun processResumedEvent() = kotlinx.coroutines.flow.flow { isProcessResumed.get().collect { if (it) emit(Unit) } }

    /** Each view model the screens ask the factory for, built anew with the graph's services. */
    private val viewModels: Map<Class<out ViewModel>, Provider<ViewModel>> = mapOf(
        ConnectionViewModel::class.java to Provider<ViewModel> {
            // The map is built during construction, but each Provider's lambda runs only when the
            // factory asks for that class, and it constructs a new view model every time; the
            // services passed in are the memoized ones.
            ConnectionViewModel(translationService.get(), networkReceiver.get(), featureConfig.get())
        },
        DayFilterViewModel::class.java to Provider<ViewModel> {
            DayFilterViewModel(userPreferences.get(), translationService.get(), preferredLocale.get())
        },
        DownloadProgressViewModel::class.java to Provider<ViewModel> { DownloadProgressViewModel(progressEvent.get()) },
        MobileDataUsageViewModel::class.java to Provider<ViewModel> {
            MobileDataUsageViewModel(featureConfig.get(), userPreferences.get(), translationService.get())
        },
        ParentalControlViewModel::class.java to Provider<ViewModel> {
            ParentalControlViewModel(featureConfig.get(), settingsRepository.get())
        },
        ValleNorViewModel::class.java to Provider<ViewModel> { ValleNorViewModel(userPreferences.get(), settingsRepository.get()) },
        storage.StorageViewModel::class.java to Provider<ViewModel> { storage.StorageViewModel(npvrManager.get()) },
        app.di.factories.SubscriptionViewModel::class.java to Provider<ViewModel> {
            // Subscription screens combine bouquets, payments and consent through the shared
            // instances.
            app.di.factories.SubscriptionViewModel(bouquetNotifierProvider.get(), userPreferences.get(), paymentManager.get(), consentManager.get())
        },
        app.pairing.injection.PairingViewModel::class.java to Provider<ViewModel> {
            // A new ReversePairingConfirmer is created for each PairingViewModel.
            app.pairing.injection.PairingViewModel(
                tvApiProvider.get(),
                pairing.ReversePairingConfirmer(provisionRepository.get(), authOkHttpClient.get(), userPreferences.get(), gson.get(), userDataProvider.get())
            )
        },
        adapterimage.DiscoveryViewModel::class.java to Provider<ViewModel> {
            // processResumedEvent() gives each Discovery view model a flow of its own.
            adapterimage.DiscoveryViewModel(
                tvApiProvider.get(), assetLabelEnricher.get(), processResumedEvent(),
                assetLabelsProvider.get(), dispatcher.get(), unitFlow.get(), deletableEvent.get(), appModule.provideFeatureLevel()
            )
        },
        app.devices.RemoveDeviceViewModel::class.java to Provider<ViewModel> {
            app.devices.RemoveDeviceViewModel(dispatcher.get(), translationService.get())
        },
        app.login.support.LoginViewModel::class.java to Provider<ViewModel> {
            // A new SsoLoginRepository and SessionStarter are created for each LoginViewModel;
            // everything else is shared.
            app.login.support.LoginViewModel(
                consentManager.get(), userPreferences.get(), profileNotifier.get(),
                app.auth.SsoLoginRepository(userPreferences.get(), sessionHandler.get()), loginPrefsChecker.get(), featureConfig.get(),
                messagingTokenRefresher.get(), dispatcher.get(), cacheInvalidator.get(), zenvotoHelper.get(), ssoLoginController.get(),
                backoffEvent.get(), app.auth.SessionStarter(sessionHandler.get()), logOutEvent.get()
            )
        },
        app.base2.NavBarViewModel::class.java to Provider<ViewModel> {
            // Takes the widest set here; its first creation can build member, cast, payment,
            // statistics, download and messaging services on the way.
            app.base2.NavBarViewModel(
                memberSelector.get(), translationService.get(), contextPermissionChecker.get(), userPreferences.get(), memberAvailability.get(),
                castViewRepository.get(), authenticationResolver.get(), tvApiProvider.get(), paymentEvent.get(), bouquetNotifierProvider.get(),
                profileNotifier.get(), consentManager.get(), playerStatsTracker.get(), memberIconBinder.get(), zenvotoHelper.get(),
                badgeEvent.get(), connectionListener.get(), fetchDownloadsUseCase.get(), appModule.provideFeatureLevel(),
                downloadStatisticsManager.get(), notificationSocket.get()
            )
        },
        app.discovery.rows.SearchViewModel::class.java to Provider<ViewModel> {
            app.discovery.rows.SearchViewModel(
                tvApiProvider.get(), assetLabelsProvider.get(), assetLabelEnricher.get(), seriesLabelProvider.get(), appModule.provideFeatureLevel()
            )
        },
        app.viewmodel.library.LibraryViewModel::class.java to Provider<ViewModel> {
            app.viewmodel.library.LibraryViewModel(seriesLabelProvider.get(), appComponent.get(), baseUrlHelper.get(), tvApiProvider.get())
        },
        app.norvator.tv.norvator.tvapi.library.collection.CollectionViewModel::class.java to Provider<ViewModel> {
            app.norvator.tv.norvator.tvapi.library.collection.CollectionViewModel(
                tvApiProvider.get(), processResumedEvent(), deletableEvent.get(), preferredLocale.get(), seriesLabelProvider.get()
            )
        },
        app.collection.CollectionViewModel::class.java to Provider<ViewModel> {
            app.collection.CollectionViewModel(tvApiProvider.get(), processResumedEvent(), preferredLocale.get())
        },
        app.livetv.LiveTvViewModel::class.java to Provider<ViewModel> {
            // Receives Dispatchers.IO rather than the shared dispatcher.
            app.livetv.LiveTvViewModel(
                tvApiProvider.get(), msqEpgControllerProvider.get(), userPreferences.get().getLivetvCollection(), translationService.get(),
                processResumedEvent(), userPreferences.get(), favouritesRepository.get(), kotlinx.coroutines.Dispatchers.IO, newTranslationsEvent.get()
            )
        },
        app.livetv.tabs.ChannelListViewModel::class.java to Provider<ViewModel> {
            app.livetv.tabs.ChannelListViewModel(tvApiProvider.get(), assetLabelEnricher.get())
        },
        app.di.tv.BouquetEpgViewModel::class.java to Provider<ViewModel> {
            app.di.tv.BouquetEpgViewModel(
                tvApiProvider.get(), bouquetNotifierProvider.get(), msqEpgControllerProvider.get(), entitlements.get(), recordingsRepository.get(),
                remindersRepository.get(), assetLabelsProvider.get(), favouritesRepository.get(), npvrManager.get(), featureConfig.get(),
                userPreferences.get(), preferredLocale.get(), intentEvents.get()
            )
        },
        app.livetv.AssetRepository::class.java to Provider<ViewModel> {
            app.livetv.AssetRepository(tvApiProvider.get(), memberSelector.get(), translationService.get(), contextPermissionChecker.get(), userPreferences.get())
        },
        app.asset.list.NextAssetsViewModel::class.java to Provider<ViewModel> {
            app.asset.list.NextAssetsViewModel(
                memberSelector.get(), translationService.get(), contextPermissionChecker.get(), userPreferences.get(),
                userPreferences.get().getEpisodesCollection(), assetLabelEnricher.get(), tvApiProvider.get(), seriesLabelProvider.get(),
                appModule.provideFeatureLevel()
            )
        },
        app.packages.ui2.PackagesViewModel::class.java to Provider<ViewModel> {
            app.packages.ui2.PackagesViewModel(
                userPreferences.get(), assetLabelsProvider.get(), paymentManager.get(), consentManager.get(), translationService.get(),
                preferredLocale.get()
            )
        },
        devices.DevicesListViewModel::class.java to Provider<ViewModel> {
            devices.DevicesListViewModel(deviceRepository.get(), userPreferences.get())
        },
        app.config2.DeveloperInformationViewModel::class.java to Provider<ViewModel> {
            app.config2.DeveloperInformationViewModel(featureConfig.get(), platformResolver.get(), userPreferences.get(), baseUrlHelper.get())
        },
        app.di.settings.NorvaRenViewModel::class.java to Provider<ViewModel> {
            app.di.settings.NorvaRenViewModel(
                permissionChecker.get(), userPreferences.get(), settingsRepository.get(), parentalControl.get(), translationService.get(),
                featureConfig.get(), notificationSocket.get()
            )
        },
        app.member.ui.MembersViewModel::class.java to Provider<ViewModel> {
            app.member.ui.MembersViewModel(
                memberSelector.get(), translationService.get(), contextPermissionChecker.get(), userPreferences.get(), membersApi.get(),
                consentManager.get(), notificationSocket.get()
            )
        },
        app.ui.startup.ProvisionViewModel::class.java to Provider<ViewModel> { app.ui.startup.ProvisionViewModel(consentManager.get(), userPreferences.get()) },
        app.consent.ConsentViewModel::class.java to Provider<ViewModel> {
            // The notification manager and lifecycle owner are asked of the module each time a
            // view model is created.
            app.consent.ConsentViewModel(
                exApplicationModule.provideNotificationManager(application), consentManager.get(), translationService.get(),
                exApplicationModule.provideLifecycleOwner()
            )
        },
        app.gdpr.settings.GdprSettingViewModel::class.java to Provider<ViewModel> {
            app.gdpr.settings.GdprSettingViewModel(
                exApplicationModule.provideNotificationManager(application), consentManager.get(), translationService.get(),
                userPreferences.get(), exApplicationModule.provideLifecycleOwner()
            )
        },
        landing.LandingViewModel::class.java to Provider<ViewModel> { landingViewModelFactory.get().get() },
        app.settings.ui.ProfileViewModel::class.java to Provider<ViewModel> {
            // A new AccountRepository and PackagesFetcher are created for each ProfileViewModel.
            app.settings.ui.ProfileViewModel(
                membersApi.get(), userPreferences.get(), memberAvailability.get(), languageSettingsProvider.get(), ssoLoginController.get(),
                newTranslationsEvent.get(), consentManager.get(), logoutHandler.get(),
                zenralin.AccountRepository(gson.get(), consentManager.get(), userPreferences.get(), translationService.get(), okHttpClient.get()),
                translationService.get(), app.packages.ui.PackagesFetcher(okHttpClient.get(), gson.get(), consentManager.get()),
                assetLabelsProvider.get(), zenvotoHelper.get(), entitlements.get(), dispatcher.get(), badgeEvent.get(), tvApiProvider.get(),
                permissionChecker.get(), featureConfig.get()
            )
        },
        app.download.quality.DownloadsViewModel::class.java to Provider<ViewModel> {
            // provideIsTvDevice is evaluated each time a DownloadsViewModel is created.
            app.download.quality.DownloadsViewModel(
                fetchDownloadsUseCase.get(), downloadStore.get(), pauseDownloadUseCase.get(),
                downloadDrmCoordinator.get(),
                downloadServiceController.get(), downloadStateEvent.get(), progressEvent.get(), networkReceiver.get(), translationService.get(),
                exApplicationModule.provideIsTvDevice(application), downloadNotificationEvent.get()
            )
        },
        download.player.DownloadPlayerViewModel::class.java to Provider<ViewModel> {
            // getStopMarkerController() and getTrackSelectionController() build new objects for
            // each view model, as does the PlaybackStatsTracker.
            download.player.DownloadPlayerViewModel(
                fetchDownloadsUseCase.get(),
                downloadDrmCoordinator.get(),
                downloadModule.provideCacheDataSourceFactory(simpleCache.get(), httpDataSourceFactory.get()),
                app.download.monitor.PlaybackStatsTracker(userPreferences.get(), networkReceiver.get(), downloadStatisticsManager.get(), scope.get()),
                getStopMarkerController(), getTrackSelectionController(), userPreferences.get()
            )
        },
        app.inbox.InboxViewModel::class.java to Provider<ViewModel> {
            app.inbox.InboxViewModel(zenvotoHelper.get(), translationService.get(), assetLabelsProvider.get(), badgeEvent.get(), preferredLocale.get())
        },
        app.inbox.details.MessageDetailViewModel::class.java to Provider<ViewModel> {
            app.inbox.details.MessageDetailViewModel(
                zenvotoHelper.get(), translationService.get(), deepLinkResolver.get(), assetLabelsProvider.get(), preferredLocale.get()
            )
        },
        app.launch.LaunchViewModel::class.java to Provider<ViewModel> {
            // Launch combines authentication, provisioning, payments, user info, endpoint and
            // messaging from the shared instances.
            app.launch.LaunchViewModel(
                authenticationResolver.get(), appComponent.get(), appModule.provideVersionCode(), deepLinkResolver.get(),
                featureConfig.get(), paymentManager.get(), userInfoRepository.get(), networkReceiver.get(), baseUrlHelper.get(),
                endpoint.get(), notificationSocket.get()
            )
        },
    )

    /**
     * LocalStore over the application, created once.
     */
    private val localStoreProvider = single { LocalStore(application) }

    /**
     * These members read their provider on each access, so the first access creates the object and
     * later ones return that same instance; no single lambda runs in the constructor.
     */
    override val localStore get() = localStoreProvider.get()
    override val sharedPrefs get() = userPreferences.get()
    override val imageLoader get() = featureConfig.get()
    override val userStore get() = userDataProvider.get()
    override val mediaSource get() = simpleCache.get()
    override val errorHandler get() = errorHandlerProvider.get()
    /**
     * Returns AppLifeAwareDataChangeHandler itself, not through a provider.
     */
    override val appLifecycleListener: AppLifecycleListener get() = AppLifeAwareDataChangeHandler
    override val mediaRouter get() = appComponent.get()
    /**
     * Re-reads appConfig from the memoized appComponent on every access.
     */
    override val analyticsTracker get() = appComponent.get().appConfig
    override val setLangWatcher get() = setLangWatcherProvider.get()
    override val msqEpgController get() = msqEpgControllerProvider.get()
    override val purchaseRepository get() = paymentManager.get()

    override fun getTranslator(): TranslationService = translationService.get()
    override fun applicationScope(): CoroutineScope = scope.get()
    override fun getDpConfigModel(): DpConfigModel = dpConfigModel.get()
    override fun getBaseUrlHelper(): BaseUrlHelper = baseUrlHelper.get()
    override fun castManager(): CastViewRepository = castViewRepository.get()
    override fun languageSettings(): LanguageSettings = languageSettingsProvider.get()
    override val tvApi get() = tvApiProvider.get()
    override val bouquetNotifier get() = bouquetNotifierProvider.get()
    /**
     * The property and the dataRefresher() method below share a name; Kotlin keeps them apart, and
     * the method returns this memoized refresher.
     */
    private val dataRefresher = single {
        app.norvator.tv.norvator.common.DataRefresher(scope.get(), profileNotifier.get(), entitlements.get())
    }
    override fun dataRefresher() = dataRefresher.get()
    override fun userAgent(): String = userAgentString.get()
    override fun sessionProvisionProvider() = provisionRepository.get()
    override fun sessionHandler() = sessionHandler.get()
    override fun newTranslationsUseCase() = translationsLoader.get()

    /**
     * Each call creates a new factory over the same map built at construction, so view model
     * construction still goes through the map's Providers.
     */
    override fun viewModelFactory(): ViewModelProvider.Factory = ViewModelMapFactory.newInstance(viewModels)

    /**
     * Sets six members of the service in turn, each to the shared instance the view models and
     * controller also use.
     */
    override fun injectDownloadService(downloadService: NorvatorDownloadService) {
        DownloadServiceMembersInjector.injectProgressEvent(downloadService, progressEvent.get())
        DownloadServiceMembersInjector.injectFullStorageEvent(downloadService, fullStorageEvent.get())
        DownloadServiceMembersInjector.injectPauseUseCase(downloadService, pauseDownloadUseCase.get())
        DownloadServiceMembersInjector.injectScope(downloadService, scope.get())
        DownloadServiceMembersInjector.injectRepository(downloadService, downloadController.get())
        DownloadServiceMembersInjector.injectNotificationResources(downloadService, downloadNotifier.get())
    }

    /**
     * SplashActivity takes nothing from the graph.
     */
    override fun inject(activity: SplashActivity) = Unit

    /** The web page view and the Zenvoto manager take nothing from the graph through injection. */
    override fun inject(view: web.WebPageView) = Unit

    override fun inject(manager: app.zenvoto.ZenvotoManager) = Unit

    override fun inject(activity: ForceUpdateActivity) {
        activity.translator = translationService.get()
    }

    /**
     * Field injection: each inject method assigns shared instances straight into the target's
     * fields, and a second call assigns the same memoized objects again.
     */
    override fun inject(target: account.AccountFragment2) {
        target.translator = translationService.get()
    }

    override fun inject(target: adapterimage.DiscoveryRowView) {
        target.translator = translationService.get()
        target.preferredLocale = preferredLocale.get()
        target.seriesVodSubtitleProvider = seriesLabelProvider.get()
    }

    override fun inject(target: app.base2.BaseNavigationFragment) {
        target.translator = translationService.get()
        target.flavorConstants = featureConfig.get()
        target.sharedPrefs = userPreferences.get()
    }

    override fun inject(target: app.base2.FilterView) {
        target.translator = translationService.get()
    }

    override fun inject(target: app.cast.ui2.CastDialogFragment) {
        target.translator = translationService.get()
        target.prefferedLocale = preferredLocale.get()
        target.flavorConstants = featureConfig.get()
    }

    override fun inject(target: app.collection.NavAssetsView) {
        target.seriesVodSubtitleProvider = seriesLabelProvider.get()
        target.translator = translationService.get()
    }

    override fun inject(target: app.consent.GdprConfigureFragment) {
        target.translator = translationService.get()
    }

    override fun inject(target: app.di.factories.PackageOfferFragment) {
        target.translator = translationService.get()
    }

    override fun inject(target: app.download.quality.DownloadQualityFragment) {
        target.translator = translationService.get()
    }

    override fun inject(target: app.livetv.tabs.ChannelTabView) {
        target.translator = translationService.get()
    }

    override fun inject(target: app.login.viewmodel.GenericActionsBottomSheet) {
        target.translator = translationService.get()
    }

    override fun inject(target: app.member.ui.MemberAvatarPickerFragment) {
        target.translator = translationService.get()
    }

    override fun inject(target: app.member.ui.MemberEditFragment) {
        target.translator = translationService.get()
    }

    override fun inject(target: app.member.ui.MembersListFragment) {
        target.translator = translationService.get()
        target.sharedPrefs = userPreferences.get()
    }

    override fun inject(target: app.norvator.tv.norvator.playback.exo2.TrackNameFormatter) {
        target.preferredLocale = preferredLocale.get()
        target.translator = translationService.get()
    }

    override fun inject(target: app.norvator.tv.norvator.playback.suggestions.SuggestionsView) {
        target.translator = translationService.get()
        target.preferredLocale = preferredLocale.get()
    }

    override fun inject(target: app.norvator.tv.norvator.player.ui.controls.PlayerControlsView) {
        target.translator = translationService.get()
    }

    /**
     * The same ConnectivityManager that the download control and network receiver use.
     */
    override fun inject(target: app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView) {
        target.translator = translationService.get()
        target.sharedPrefs = userPreferences.get()
        target.connectivityManager = connectivityManager.get()
    }

    override fun inject(target: app.translation.LanguageDialogFragment) {
        target.translator = translationService.get()
    }

    override fun inject(target: app.norvator.tv.norvator.player.ui.controls.PlayerToolbarView) {
        target.translator = translationService.get()
        target.flavorConstants = featureConfig.get()
    }

    override fun inject(target: app.cast.ui.PlayerSeekBarController) {
        target.scope = scope.get()
    }

    /**
     * The download state event and network receiver here are the instances the download service
     * and controller share.
     */
    override fun inject(target: app.download.DownloadBottomSheet) {
        target.translator = translationService.get()
        target.downloadStateEvent = downloadStateEvent.get()
        target.networkReceiver = networkReceiver.get()
    }

    override fun inject(target: app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem.SlotMachineGuideProgramsItemView) {
        target.scope = scope.get()
        target.translator = translationService.get()
    }

    override fun inject(target: app.ui.membericon.DebugOverlayView) {
        target.sharedPrefs = userPreferences.get()
    }

    override fun inject(target: app.norvator.tv.norvator.tvapi.details.DetailsAdapter) {
        target.translator = translationService.get()
        target.flavorConstants = featureConfig.get()
        target.sharedPrefs = userPreferences.get()
        target.seriesVodSubtitleProvider = seriesLabelProvider.get()
        target.preferredLocale = preferredLocale.get()
    }

    override fun inject(activity: app.base.BaseActivity) {
        // The activity's pairing transaction is loginApi.
        activity.paringTransaction = loginApi.get()
        activity.flavorConstants = featureConfig.get()
    }

    override fun inject(activity: app.norvator.tv.norvator.login.LoginActivity) {
        // Builds a new LoginPresenter on every inject, with the activity as its first two
        // arguments, the activity's lifecycleScope and a new CompositeDisposable; everything else
        // it gets is memoized.
        activity.presenter = app.login.LoginPresenter(
            activity, activity, io.reactivex.disposables.CompositeDisposable(), activity.lifecycleScope,
            profileNotifier.get(), remoteConfig.get(), zenvotoHelper.get(), userPreferences.get(), appsFlyerTracker.get(),
            loginPrefsChecker.get(), pushRegistrar.get(), userInfoRepository.get(), backoffEvent.get(), sessionHandler.get(),
            restApiFactory.get(), featureConfig.get(), deviceInfo2.get(), loginApi.get(), pairingRepository.get(),
            baseUrlHelper.get(), consentManager.get()
        )
        activity.firebaseInitializer = messagingTokenRefresher.get()
        activity.permissionManager = permissionChecker.get()
        // A new SessionStarter for each inject, over the shared session handler.
        activity.backFromLoginUseCase = app.auth.SessionStarter(sessionHandler.get())
        activity.loginView = app.login.LoginTypeMapper(translationService.get())
    }

    override fun inject(activity: injection.TvBaseActivity) {
        // TvBaseActivity gets both deep-link flows, the consent manager as its provisionRepository
        // and the cache invalidator as its cacheCleaner.
        activity.deepLinkManager = deepLinkResolver.get()
        activity.translator = translationService.get()
        activity.zenvotoEventFlow = zenvotoEventFlow.get()
        activity.deepLinkFlow = deepLinkFlow.get()
        activity.cacheCleaner = cacheInvalidator.get()
        activity.logOutEvent = logOutEvent.get()
        activity.canPlayAsset = playbackRestrictionChecker.get()
        activity.zenvotoHelper = zenvotoHelper.get()
        activity.sharedPrefs = userPreferences.get()
        activity.provisionRepository = consentManager.get()
    }

    /**
     * Each call returns a new subcomponent object, but its inject uses the memoized instances of
     * this component.
     */
    override fun plus(module: app.cast.CastDevicePopupFactory) = object : ExApplicationComponent.CastActivityComponent {
        override fun inject(activity: app.base2.BaseCastActivity) {
            // A new cast popup is created for each injected activity.
            activity.castDialog = module.createPopup(castViewModel.get(), module.getWindowManager(), translationService.get())
            activity.webRequest = restApiFactory.get()
            activity.sessionHandler = sessionHandler.get()
            activity.componentIconProvider = memberIconBinder.get()
        }
    }

    override fun inject(view: app.norvator.tv.norvator.tvapi.TopComponentToolbar) {
        view.icon = memberIconBinder.get()
        view.translator = translationService.get()
    }

    override fun backoffAuthInterceptor(): http.BackoffAuthInterceptor = backoffAuthInterceptorProvider.get()

    override fun inject(view: app.norvator.tv.norvator.cast.CastView) {
        // The cast view's controller and device view model are the memoized ones shared with the
        // rest of the graph.
        view.castController = castViewController.get()
        view.castDeviceController = castViewModel.get()
        view.translator = translationService.get()
    }

    override fun inject(activity: app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity) {
        // Each get() of this Provider builds a new EPG repository; it fills two slots of the
        // factory, which therefore receive separate repositories.
        val detailsRows = Provider {
            app.details2.EpgRepositoryFactory.provideEpgRepository(
                tvApiProvider.get(), assetLabelsProvider.get(), assetLabelEnricher.get(), timeLabelProvider.get()
            )
        }
        // Everything is passed as a Provider so the factory resolves each dependency only when it
        // asks; most forward to memoized fields, but the EPG rows, PlaybackAssetResolver,
        // ParentalControlChecker, DownloadManager2 and AssetButtonProvider Providers construct a
        // new object on each get().
        activity.viewModelFactory = app.norvator.tv.norvator.tvapi.details.TvApiDetailsViewModelFactory(
            Provider { memberSelector.get() }, Provider { translationService.get() }, Provider { contextPermissionChecker.get() },
            Provider { userPreferences.get() }, Provider { exApplicationModule.provideNotificationManager(application) },
            Provider { rentFlow.get() }, Provider { zenvotoHelper.get() }, Provider { tvApiProvider.get() },
            Provider { userPreferences.get().getRelatedCollection() }, Provider { userPreferences.get().getEpisodesCollection() },
            Provider { castViewRepository.get() }, Provider { bookmarkManager.get() }, Provider { recordingsRepository.get() },
            Provider { remindersRepository.get() }, Provider { stopMarkerRepository.get() }, detailsRows, detailsRows,
            Provider { unitFlow.get() },
            Provider {
                app.ui.PlaybackAssetResolver(
                    tvApiProvider.get(), userPreferences.get().getEpisodesCollection(), stopMarkerRepository.get(),
                    app.ui.AssetOwnersRepository(tvApiProvider.get())
                )
            },
            Provider { detailsPlayer.get() }, Provider { connectivityManager.get() }, Provider { bandwidthMeter.get() },
            Provider {
                vallenor.ParentalControlChecker(
                    settingsRepository.get(), featureConfig.get().isParentalControlEnabled, parentalControl.get()
                )
            },
            Provider { assetLabelEnricher.get() },
            Provider { app.download4.DownloadManager2(downloadController.get(), mediaUrlRepository.get(), downloadNotificationEvent.get()) },
            Provider { pauseDownloadUseCase.get() }, Provider { downloadStore.get() }, Provider { downloadServiceController.get() },
            Provider { downloadDrmCoordinator.get() },
            Provider { fetchDownloadsUseCase.get() }, Provider { exApplicationModule.provideLifecycleOwner() },
            Provider { mediaParametersFactory.get() }, Provider { downloadStateEvent.get() }, Provider { progressEvent.get() },
            Provider { downloadNotificationEvent.get() }, Provider { featureConfig.get() }, Provider { castStopMarkerEvent.get() },
            Provider { deletableEvent.get() }, Provider { notificationSocket.get() }, Provider { npvrManager.get() },
            Provider { intentEvents.get() },
            Provider {
                app.norvator.tv.norvator.tvapi.details.AssetButtonProvider(
                    translationService.get(), rentFlow.get(), featureConfig.get(), userPreferences.get(), application, preferredLocale.get()
                )
            },
            Provider { pipCloseEvent.get() }
        )
    }

    /**
     * Unlike the landing factory this one takes ready instances, built once, so the three account
     * and auth fragments share one factory and one LoginService, SsoAuthService and FormValidator.
     */
    private val loginViewModelFactory = single {
        app.login.viewmodel.LoginViewModelFactory(
            consentManager.get(), userPreferences.get(), translationService.get(),
            app.auth.SsoLoginRepository(userPreferences.get(), sessionHandler.get()),
            app.auth.LoginService(authOkHttpClient.get(), gson.get(), deviceInfoProvider.get(), userPreferences.get()),
            app.auth.SsoAuthService(okHttpClient.get(), gson.get()), app.validation.FormValidator(), logoutHandler.get(),
            zenvotoHelper.get(), backoffEvent.get(), notificationSocket.get()
        )
    }

    override fun inject(target: account.AccountFragment) {
        target.viewModelFactory = loginViewModelFactory.get()
        target.preferredLocale = preferredLocale.get()
    }

    override fun inject(target: account.AccountChangeFragment) {
        target.viewModelFactory = loginViewModelFactory.get()
    }

    override fun inject(target: app.login.viewmodel.SteppedAuthFragment) {
        target.viewModelFactory = loginViewModelFactory.get()
    }

    override fun inject(target: app.asset.list.AssetViewHolder) {
        target.scope = scope.get()
        target.translator = translationService.get()
    }

    override fun inject(target: app.config2.DeveloperInformationFragment) {
        // A new VersionInfo for each inject.
        target.buildInfoProvider = app.settings.ui.VersionInfo(translationService.get())
    }

    override fun inject(target: app.norvator.tv.norvator.ds.glide.NorvatorGlideModule) {
        target.okHttpClient = okHttpClient.get()
    }

    override fun inject(target: app.norvator.tv.norvator.fcm.InAppMessagingDeepLinkActivity) {
        // A new DeepLinkValidator for each inject; the deep-link flow is the one TvBaseActivity
        // also gets.
        target.deepLinkValidator = app.norvator.tv.norvator.network.DeepLinkValidator()
        target.deepLinkFlow = deepLinkFlow.get()
    }

    override fun inject(target: app.norvator.tv.norvator.fcm.MyFirebaseMessagingService) {
        target.firebaseInitializer = messagingTokenRefresher.get()
        target.sharedPreferenceHelper = userPreferences.get()
        target.broadcastIntentMap = intentEvents.get()
        target.zenvotoHelper = zenvotoHelper.get()
    }

    /**
     * The power manager and notification manager are looked up from the application on every
     * inject rather than memoized.
     */
    override fun inject(target: app.norvator.tv.norvator.network.NotificationReceiver) {
        app.di.notification.NotificationReceiverInjector.injectBroadcastIntentMap(target, intentEvents.get())
        app.di.notification.NotificationReceiverInjector.injectPowerManager(target, application.getSystemService(android.os.PowerManager::class.java))
        app.di.notification.NotificationReceiverInjector.injectNotificationManager(target, androidx.core.app.NotificationManagerCompat.from(application))
        app.di.notification.NotificationReceiverInjector.injectDeepLinkHelper(target, deepLinkBuilder.get())
        app.di.notification.NotificationReceiverInjector.injectTranslator(target, translationService.get())
    }

    override fun inject(target: app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginCodeActivity) {
        target.appsFlyerManager = appsFlyerTracker.get()
    }

    override fun inject(target: app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginMsisdnActivity) {
        // The activity's dataProvider is appComponent.
        target.dataProvider = appComponent.get()
        target.appsFlyerManager = appsFlyerTracker.get()
    }

    override fun inject(target: app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity) {
        target.appsFlyerManager = appsFlyerTracker.get()
        target.baseUrlHelper = baseUrlHelper.get()
    }

    override fun inject(target: app.packages.ui2.PackageSelectionFragment) {
        target.zenvotoHelper = zenvotoHelper.get()
    }

    override fun inject(target: app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity) {
        target.debugAdapter = debugInfoAdapter.get()
        // newPlayer() is not memoized, so each activity gets its own player.
        target.player = newPlayer()
        target.translator = translationService.get()
    }

    override fun inject(target: app.norvator.tv.norvator.player.ui.controls.TenSecSeekView) {
        target.translator = translationService.get()
    }

    override fun inject(target: app.norvator.tv.norvator.player.ui.mediatracks.AudioTextTrackSelectionView) {
        target.translator = translationService.get()
    }

    override fun recordingsController() = recordingsRepository.get()

    override val playerComponent get() = mirrorPlayerProvider.get()

    /**
     * application() and getApplicationContext() both return the module's application.
     */
    override fun application(): Application = application

    override fun getApplicationContext(): Application = application
    /**
     * Accessors for the player and other components; each returns the memoized instance except
     * where it builds one anew, as below.
     */
    override fun isProcessResumedFlow() = isProcessResumed.get()
    override fun getAppStateEvent() = appStateEvent.get()
    override fun getCastDeviceRepository() = castViewRepository.get()
    override fun getPipCloseEvent() = pipCloseEvent.get()
    override fun getProvisionRepository() = consentManager.get()
    override fun getNetworkReceiver() = networkReceiver.get()
    override fun getHeartbeatTokenUseCase() = heartbeatController.get()
    override fun getLiveThumbnailsAndAssetLabelsMapper() = assetLabelEnricher.get()
    override fun getMediaParametersFactory() = mediaParametersFactory.get()
    override fun getPermissionManager() = permissionChecker.get()
    override fun getFavouritesManager() = favouritesRepository.get()
    override fun getLogOutUseCase() = logoutHandler.get()
    override fun getDevicesListTransaction() = deviceRepository.get()
    override fun getNorvaRenChecker() = parentalControlChecker.get()
    override fun getAssetDataCollector() = playbackAssetResolver.get()
    override fun getBookmarkManager() = bookmarkManager.get()
    override fun getFlavorConstants() = featureConfig.get()
    override fun getTokenInterceptor() = backoffAuthInterceptorProvider.get()
    override fun getUserAgentInterceptor() = userAgentInterceptor.get()
    override fun getData() = appComponent.get()
    override fun getConnectivityManager() = connectivityManager.get()
    override fun getDebugViewAdapter() = debugInfoAdapter.get()
    override fun getPlaybackStatistics() = playerStatsTracker.get()
    override fun getPlayerStatisticsController() = qosTracker.get()
    /**
     * Builds new asset cue points on every call.
     */
    override fun getAssetCuePoints() = appModule.provideAssetCuePoints(userPreferences.get())
    override fun getScope() = scope.get()
    override fun getMsqBouquetController() = bouquetNotifierProvider.get()
    /**
     * Builds a new stop-marker controller on every call.
     */
    override fun getStopMarkerController() = app.player.countdown.StopMarkerController(
        appComponent.get(), memberSelectionUseCase.get(), scope.get(), downloadRepository.get(), userPreferences.get()
    )
    /**
     * This accessor and the three that follow create a new collector, load control, track
     * controller or renderers factory on every call.
     */
    override fun getCollector() = exoPlayerComponentsModule.createAnalyticsCollector()
    override fun getLoadControl() = exoPlayerComponentsModule.createLoadControl()
    override fun getTrackSelectionController() = exoPlayerComponentsModule.createTrackController(
        application, exoPlayerComponentsModule.isFlavorFeatureEnabled(featureConfig.get()),
        exoPlayerComponentsModule.createTrackSelector(application, qosTracker.get()),
        appModule.providePreferredTrackSelector(preferredLocale.get(), userPreferences.get())
    )
    override fun getRenderersFactory() = exoPlayerComponentsModule.createRenderersFactory(application)
    override fun getNorvatorBandwidthMeter() = bandwidthMeter.get()
    override fun getCastManager() = castViewModel.get()
    override fun getMirrorHandler() = castController.get()
    override fun getMirrorPlayer() = mirrorPlayerProvider.get()
    override fun getLogOutEvent() = logOutEvent.get()
    override fun getFingerprintController() = fingerprintChecker.get()

    /**
     * The internal constructor keeps creation within the module; callers go through builder().
     */
    class Builder internal constructor() {
        private var module: ExApplicationModule? = null

        fun module(module: ExApplicationModule): Builder = apply {
            // A later call replaces the module set before, and build() uses the last one.
            this.module = Preconditions.checkNotNull(module)
        }

        // Kotlin's checkNotNull throws IllegalStateException when module() was never called, so
        // every component has its module.
        fun build(): ExApplicationComponent = DaggerExApplicationComponent(checkNotNull(module))
    }

    companion object {
        /**
         * Lets Java call DaggerExApplicationComponent.builder() directly, without going through
         * Companion.
         */
        @JvmStatic
        fun builder() = Builder()
    }
}
