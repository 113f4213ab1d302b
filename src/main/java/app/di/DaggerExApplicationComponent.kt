package app.di

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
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
import app.di.prefs.BaseUrlHelper
import app.language.LanguageSettings
import app.ui.AppComponentProvider
import http.UserAgentProvider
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

    private val appModule = AppModule()
    private val coroutineProvider = CoroutineProvider()
    private val downloadModule = DownloadModule()
    private val translationsModule = TranslationsModule()

    private val application: Application get() = exApplicationModule.getApplication()

    private fun <T> single(create: () -> T): Provider<T> = DoubleCheck.provider(Provider { create() })

    private val scope = single { coroutineProvider.createApplicationScope() }
    private val connectivityManager = single {
        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
    private val backoffEvent = single { exApplicationModule.provideBackoffEvent() }
    private val appStateEvent = single { exApplicationModule.provideRetryFlow() }
    private val featureConfig = single { FlavorProvider().createDefaultFlavor() }
    private val userPreferences = single { appModule.provideSharedPrefs(application, featureConfig.get()) }
    private val dpConfigModel = single { appModule.provideConfigModel(appModule.provideVersionCode()) }
    private val fullStorageEvent = single { downloadModule.provideDownloadConfig() }
    private val progressEvent = single { downloadModule.provideDownloadOptions() }
    private val downloadStateEvent = single { downloadModule.provideDownloadSettings() }
    private val databaseProvider = single { downloadModule.provideDatabaseProvider(application) }
    private val simpleCache = single { downloadModule.provideSimpleCache(application, databaseProvider.get()) }
    private val pauseDownloadUseCase = single { ApplicationFactory.newInstance(application) }
    private val downloadServiceController = single { ApplicationStoreFactory.newInstance(application) }
    private val connectionListener = single {
        exApplicationModule.provideDownloadControl(
            userPreferences.get(), downloadServiceController.get(), pauseDownloadUseCase.get(),
            connectivityManager.get(), scope.get()
        )
    }
    private val networkReceiver = single {
        NetworkReceiverFactory.provideNetworkReceiver(application, connectivityManager.get(), connectionListener.get())
    }
    private val translationsStore = single { translationsModule.createTranslationsStore(application, scope.get()) }
    private val translationService = single {
        translationsModule.createTranslationService(
            userPreferences.get(), translationsModule.createBbCodeProcessor(), featureConfig.get(), translationsStore.get()
        )
    }
    private val baseUrlHelper = single { BaseUrlHelper(userPreferences.get()) }
    private val errorHandlerProvider = single {
        exApplicationModule.provideErrorHandler(
            application, connectivityManager.get(), networkReceiver.get(), backoffEvent.get(), scope.get(),
            translationService.get(), fullStorageEvent.get()
        )
    }
    private val localeFlow = single { exApplicationModule.provideLocaleFlow(userPreferences.get()) }
    private val preferredLocale = single { appModule.provideAppLocale(localeFlow.get()) }
    private val seriesLabelProvider = single { SeriesLabelProvider(translationService.get()) }
    private val networkModule = NetworkModule()
    private val niddler = single { networkModule.provideNiddler(application) }
    private val loggingInterceptor = single { networkModule.provideNiddlerInterceptor(niddler.get()) }
    private val userAgentString = single { networkModule.buildUserAgent(dpConfigModel.get(), featureConfig.get()) }
    private val userAgentInterceptor = single { UserAgentProvider.createForUserAgent(userAgentString.get()) }
    private val endpoint = single { networkModule.resolveEndpoint(userPreferences.get(), featureConfig.get()) }
    private val pairingComponent = single { AppComponentProvider() }
    private val restApiFactory = single {
        appModule.provideWebRequest(
            application, dpConfigModel.get(), loggingInterceptor.get(), userAgentInterceptor.get(), pairingComponent.get(),
            baseUrlHelper.get(), endpoint.get()
        )
    }
    private val deviceInfo2 = single {
        appModule.provideRequestsHelper(userPreferences.get(), featureConfig.get(), application, dpConfigModel.get())
    }
    private val settingsRepository = single {
        appModule.provideSettingsManager(userPreferences.get(), restApiFactory.get(), userPreferences.get().getGson())
    }
    private val pairingRepository = single {
        appModule.provideLogin(restApiFactory.get(), featureConfig.get(), userPreferences.get(), deviceInfo2.get())
    }
    private val tvApiProvider = single {
        appModule.provideUserApi(restApiFactory.get(), userPreferences.get(), translationService.get())
    }
    private val languageSettingsProvider = single {
        LanguageSettings(userPreferences.get(), settingsRepository.get(), scope.get(), localeFlow.get())
    }
    private val castControllerModule = CastControllerModule()
    private val castViewRepository = single {
        CastViewRepository(
            scope.get(), userPreferences.get(),
            castControllerModule.createCastContext(application, castControllerModule.isCastFlavorWithOption(featureConfig.get())),
            castControllerModule.getMediaRouter(application), castControllerModule.createMediaRouteSelector(userPreferences.get()),
            castControllerModule.isCastFlavor(featureConfig.get()), castControllerModule.isCastFlavorWithOption(featureConfig.get()),
            castControllerModule.isPlayServicesAvailable(application)
        )
    }
    /** Each view model the screens ask the factory for, built anew with the graph's services. */
    private val viewModels: Map<Class<out ViewModel>, Provider<ViewModel>> = mapOf(
        ConnectionViewModel::class.java to Provider<ViewModel> {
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
    )

    private val localStoreProvider = single { LocalStore(application) }
    private val userDataProvider = single {
        appModule.provideUserDataProvider(userPreferences.get(), featureConfig.get(), dpConfigModel.get())
    }

    override val localStore get() = localStoreProvider.get()
    override val sharedPrefs get() = userPreferences.get()
    override val imageLoader get() = featureConfig.get()
    override val userStore get() = userDataProvider.get()
    override val mediaSource get() = simpleCache.get()
    override val errorHandler get() = errorHandlerProvider.get()
    override val appLifecycleListener: AppLifecycleListener get() = AppLifeAwareDataChangeHandler

    override fun getTranslator(): TranslationService = translationService.get()
    override fun applicationScope(): CoroutineScope = scope.get()
    override fun getDpConfigModel(): DpConfigModel = dpConfigModel.get()
    override fun getBaseUrlHelper(): BaseUrlHelper = baseUrlHelper.get()
    override fun castManager(): CastViewRepository = castViewRepository.get()
    override fun languageSettings(): LanguageSettings = languageSettingsProvider.get()
    override val tvApi get() = tvApiProvider.get()
    override fun userAgent(): String = userAgentString.get()

    override fun viewModelFactory(): ViewModelProvider.Factory = ViewModelMapFactory.newInstance(viewModels)

    override fun injectDownloadService(downloadService: NorvatorDownloadService) {
        DownloadServiceMembersInjector.injectProgressEvent(downloadService, progressEvent.get())
        DownloadServiceMembersInjector.injectFullStorageEvent(downloadService, fullStorageEvent.get())
        DownloadServiceMembersInjector.injectPauseUseCase(downloadService, pauseDownloadUseCase.get())
        DownloadServiceMembersInjector.injectScope(downloadService, scope.get())
    }

    override fun inject(activity: SplashActivity) = Unit

    /** The web page view and the Zenvoto manager take nothing from the graph through injection. */
    override fun inject(view: web.WebPageView) = Unit

    override fun inject(manager: app.zenvoto.ZenvotoManager) = Unit

    override fun inject(activity: ForceUpdateActivity) {
        activity.translator = translationService.get()
    }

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
        target.downloadStore = translationService.get()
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
    }

    override fun inject(target: app.norvator.tv.norvator.player.ui.controls.PlayerControlsView) {
        target.translator = translationService.get()
    }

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

    class Builder internal constructor() {
        private var module: ExApplicationModule? = null

        fun module(module: ExApplicationModule): Builder = apply {
            this.module = Preconditions.checkNotNull(module)
        }

        fun build(): ExApplicationComponent = DaggerExApplicationComponent(checkNotNull(module))
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
