/*
 * Declares the application's object graph as an interface. Properties and no-argument functions
 * hand out shared services, and the inject overloads fill in objects that are built outside the
 * graph. Most default members are aliases that read one abstract member, so an implementation
 * supplies getTranslator, sharedPrefs, imageLoader, analyticsTracker and applicationScope once,
 * and the aliases follow. Cast screens go through the child graph that plus returns. Some types
 * are exposed by two separate abstract members, and nothing in the interface makes such a pair
 * return the same object.
 */
package di

import androidx.lifecycle.ViewModelProvider
import app.actions.AnalyticsTracker
import app.config.FeatureConfig
import app.di3.AppComponent
import app.norvator.tv.norvator.common.AppLifecycleListener
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.model.account.UserDataProvider
import app.norvator.tv.norvator.msq.MsqEPGController
import app.norvator.tv.norvator.session.SetLangWatcher
import app.norvator.tv.norvator.stats.errors.ErrorHandler
import app.prefs2.UserPreferences
import app.prefs2.LocalStore
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import payment.PaymentManager
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

/**
 * The application's object graph: what ExApplication reads while it starts, and the injection of
 * the screens and services that the system creates.
 */
interface ExApplicationComponent {
    val localStore: LocalStore
    /**
     * getUserPreferences(), userPreferences() and sharedPrefs() all return this property. The
     * function sharedPrefs() can share its name because Kotlin allows a property and a function
     * with the same name.
     */
    val sharedPrefs: UserPreferences
    val userStore: UserDataProvider
    /**
     * getData() returns this same AppComponent type through its own abstract member.
     */
    val mediaRouter: AppComponent
    /**
     * featureConfig() and flavorConstants() read this FeatureConfig, but getFlavorConstants() does
     * not.
     */
    val imageLoader: FeatureConfig
    /**
     * analyticsTracker() returns this property. It is also passed into the trackers that
     * introductionTracker() and analytics() build on each call, so all of them report through this
     * one tracker.
     */
    val analyticsTracker: AnalyticsTracker
    val appLifecycleListener: AppLifecycleListener
    val errorHandler: ErrorHandler
    val setLangWatcher: SetLangWatcher
    val msqEpgController: MsqEPGController
    val purchaseRepository: PaymentManager
    val mediaSource: SimpleCache

    fun viewModelFactory(): ViewModelProvider.Factory

    fun injectDownloadService(downloadService: NorvatorDownloadService)

    /**
     * Kotlin picks an inject overload from the argument's declared type at compile time. A screen
     * with no overload of its own, declared as a subtype of a listed class, therefore goes to that
     * class's overload.
     */
    fun inject(activity: SplashActivity)

    fun inject(activity: ForceUpdateActivity)

    fun inject(activity: app.norvator.tv.norvator.login.LoginActivity)

    fun inject(activity: injection.TvBaseActivity)

    fun inject(activity: app.base.BaseActivity)

    fun inject(view: app.ui.membericon.DebugOverlayView)

    /** The cast-capable screens' graph: this graph plus the activity's cast popup factory. */
    fun plus(module: app.cast.CastDevicePopupFactory): CastActivityComponent

    /**
     * Reached through plus with the activity's popup factory. BaseCastActivity is injected through
     * this child graph, not through an overload of the outer graph.
     */
    interface CastActivityComponent {
        fun inject(activity: app.base2.BaseCastActivity)
    }

    /**
     * The only abstract source of TranslationService. translator(), translationService() and
     * getTranslationService() each call it, so whatever this returns on a call, every alias
     * returns too.
     */
    fun getTranslator(): app.di3.TranslationService

    /**
     * getTokenInterceptor() also returns a BackoffAuthInterceptor, but it is its own abstract
     * member, so only the implementation ties the two together.
     */
    fun backoffAuthInterceptor(): http.BackoffAuthInterceptor

    fun inject(manager: app.zenvoto.ZenvotoManager)

    fun inject(activity: app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity)

    fun inject(adapter: app.norvator.tv.norvator.tvapi.details.DetailsAdapter)

    fun inject(view: web.WebPageView)
    fun inject(view: app.norvator.tv.norvator.tvapi.TopComponentToolbar)
    fun inject(view: app.norvator.tv.norvator.cast.CastView)

    /** The same services under the names that screens and helpers ask for them by. */
    fun translator(): app.di3.TranslationService = getTranslator()
    fun translationService(): app.di3.TranslationService = getTranslator()
    fun getTranslationService(): app.di3.TranslationService = getTranslator()
    fun getUserPreferences(): UserPreferences = sharedPrefs
    fun userPreferences(): UserPreferences = sharedPrefs
    fun sharedPrefs(): UserPreferences = sharedPrefs
    fun featureConfig(): FeatureConfig = imageLoader
    fun flavorConstants(): FeatureConfig = imageLoader
    fun analyticsTracker(): AnalyticsTracker = analyticsTracker
    /**
     * The abstract scope behind getAppScope() and coroutineScope, so changing what it returns
     * moves both. getScope() is declared apart and does not go through it.
     */
    fun applicationScope(): kotlinx.coroutines.CoroutineScope
    fun getAppScope(): kotlinx.coroutines.CoroutineScope = applicationScope()
    /**
     * A getter with no backing field, so every read calls applicationScope() again.
     */
    val coroutineScope: kotlinx.coroutines.CoroutineScope get() = applicationScope()
    fun getDpConfigModel(): app.prefs2.DpConfigModel
    fun getBaseUrlHelper(): app.di.prefs.BaseUrlHelper

    /** Screens and views that take their services from the graph. */
    fun inject(target: account.AccountFragment2)
    fun inject(target: adapterimage.DiscoveryRowView)
    fun inject(target: app.base2.BaseNavigationFragment)
    fun inject(target: app.base2.FilterView)
    fun inject(target: app.cast.ui2.CastDialogFragment)
    fun inject(target: app.collection.NavAssetsView)
    fun inject(target: app.consent.GdprConfigureFragment)
    fun inject(target: app.di.factories.PackageOfferFragment)
    fun inject(target: app.download.quality.DownloadQualityFragment)
    fun inject(target: app.livetv.tabs.ChannelTabView)
    fun inject(target: app.login.viewmodel.GenericActionsBottomSheet)
    fun inject(target: app.member.ui.MemberAvatarPickerFragment)
    fun inject(target: app.member.ui.MemberEditFragment)
    fun inject(target: app.member.ui.MembersListFragment)
    fun inject(target: app.norvator.tv.norvator.playback.exo2.TrackNameFormatter)
    fun inject(target: app.norvator.tv.norvator.playback.suggestions.SuggestionsView)
    fun inject(target: app.norvator.tv.norvator.player.ui.controls.PlayerControlsView)
    fun inject(target: app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView)
    fun inject(target: app.translation.LanguageDialogFragment)
    fun inject(target: app.norvator.tv.norvator.player.ui.controls.PlayerToolbarView)
    fun inject(target: app.cast.ui.PlayerSeekBarController)
    fun inject(target: app.download.DownloadBottomSheet)
    fun inject(target: app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem.SlotMachineGuideProgramsItemView)

    /** The cast devices and the state of the cast session. */
    fun castManager(): app.cast.CastViewRepository

    /** The app language: the stored choice and the locale the app shows. */
    fun languageSettings(): app.language.LanguageSettings

    /** The operator's TV API. */
    val tvApi: app.tvapi.TvApi

    /** The channels of the bouquet. */
    val bouquetNotifier: app.controllers.BouquetNotifier

    /** What refreshes the profile and entitlements while the app is in front. */
    fun dataRefresher(): app.norvator.tv.norvator.common.DataRefresher

    /** The developer options' provision, TV API session and translations. */
    fun sessionProvisionProvider(): api.ProvisionRepository
    fun sessionHandler(): app.base2.SessionHandler2
    fun newTranslationsUseCase(): app.translations.TranslationsLoader

    /** What the tutorial reports to analytics. */
    fun introductionTracker() = app.actions.IntroductionTracker(analyticsTracker)

    /** What the free registration page reports to analytics. */
    fun analytics() = app.actions.FreeRegistrationTracker(analyticsTracker)

    /** The user agent the app's requests and web pages send. */
    fun userAgent(): String

    /** The account and log-in form screens, the pin screens, messaging and the remaining views. */
    fun inject(target: account.AccountFragment)
    fun inject(target: account.AccountChangeFragment)
    fun inject(target: app.login.viewmodel.SteppedAuthFragment)
    fun inject(target: app.asset.list.AssetViewHolder)
    fun inject(target: app.config2.DeveloperInformationFragment)
    /**
     * GeneratedAppGlideModuleImpl creates this module with a plain constructor call, so this graph
     * takes no part in building it.
     */
    fun inject(target: app.norvator.tv.norvator.ds.glide.NorvatorGlideModule)
    fun inject(target: app.norvator.tv.norvator.fcm.InAppMessagingDeepLinkActivity)
    fun inject(target: app.norvator.tv.norvator.fcm.MyFirebaseMessagingService)
    fun inject(target: app.norvator.tv.norvator.network.NotificationReceiver)
    fun inject(target: app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginCodeActivity)
    fun inject(target: app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginMsisdnActivity)
    fun inject(target: app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity)
    fun inject(target: app.packages.ui2.PackageSelectionFragment)
    fun inject(target: app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity)
    fun inject(target: app.norvator.tv.norvator.player.ui.controls.TenSecSeekView)
    fun inject(target: app.norvator.tv.norvator.player.ui.mediatracks.AudioTextTrackSelectionView)

    /** The recordings of the user, kept in step with the message queue. */
    fun recordingsController(): app.controllers.RecordingsMessageRepository

    /** The cast player (Chromecast or mirroring) that casting starts on. */
    val playerComponent: app.player2.MirrorPlayerProvider

    /**
     * getApplicationContext() returns the same Application type through a separate abstract
     * member.
     */
    fun application(): android.app.Application

    /** What the player screen's component (DaggerPlayerComponent) takes from this graph. */
    fun getApplicationContext(): android.app.Application
    fun isProcessResumedFlow(): app.ui.BooleanFlowDelegate
    fun getAppStateEvent(): app.base2.AppStateEvent
    /**
     * Returns the same CastViewRepository type as castManager(), but is declared as its own
     * abstract member.
     */
    fun getCastDeviceRepository(): app.cast.CastViewRepository
    fun getPipCloseEvent(): app.ui.CurrentAssetFlowDelegate
    /**
     * Returns api.ConsentManager, a different type from the api.ProvisionRepository that
     * sessionProvisionProvider() returns.
     */
    fun getProvisionRepository(): api.ConsentManager
    fun getNetworkReceiver(): app.norvator.tv.norvator.ds.network.NetworkReceiver
    fun getHeartbeatTokenUseCase(): heartbeat.HeartbeatController
    fun getLiveThumbnailsAndAssetLabelsMapper(): app.ds.timelabel.AssetLabelEnricher
    fun getMediaParametersFactory(): download.MediaParametersFactory
    fun getPermissionManager(): app.di3.PermissionChecker
    fun getFavouritesManager(): app.favourites.FavouritesRepository
    fun getLogOutUseCase(): app.auth.LogoutHandler
    fun getDevicesListTransaction(): app.tvapi.DeviceRepository
    fun getNorvaRenChecker(): vallenor.ParentalControlChecker
    fun getAssetDataCollector(): app.ui.PlaybackAssetResolver
    fun getBookmarkManager(): app.bookmark.BookmarkManager
    /**
     * Unlike featureConfig() and flavorConstants(), this is not routed through imageLoader.
     */
    fun getFlavorConstants(): FeatureConfig
    fun getTokenInterceptor(): http.BackoffAuthInterceptor
    fun getUserAgentInterceptor(): http.UserAgentInterceptor
    fun getData(): AppComponent
    fun getConnectivityManager(): android.net.ConnectivityManager
    fun getDebugViewAdapter(): app.util3.DebugInfoAdapter
    fun getPlaybackStatistics(): app.player3.PlayerStatsTracker
    fun getPlayerStatisticsController(): app.player3.QosTracker
    fun getAssetCuePoints(): app.norvator.tv.norvator.model.tvapi.AssetCuePoints
    fun getScope(): kotlinx.coroutines.CoroutineScope
    /**
     * Returns the same BouquetNotifier type as the bouquetNotifier property, from a separate
     * abstract member.
     */
    fun getMsqBouquetController(): app.controllers.BouquetNotifier
    fun getStopMarkerController(): app.player.countdown.StopMarkerController
    fun getCollector(): com.google.android.exoplayer2.analytics.AnalyticsCollector
    fun getLoadControl(): com.google.android.exoplayer2.LoadControl
    fun getTrackSelectionController(): app.player.tracks.TrackSelectionManager
    fun getRenderersFactory(): com.google.android.exoplayer2.DefaultRenderersFactory
    fun getNorvatorBandwidthMeter(): app.download2.NorvatorBandwidthMeter
    /**
     * Returns CastViewModel, while castManager() returns CastViewRepository. The names differ only
     * by the get prefix, so callers choose by the type they need.
     */
    fun getCastManager(): app.cast.CastViewModel
    fun getMirrorHandler(): app.chromecast.CastController
    /**
     * Returns the same MirrorPlayerProvider type as playerComponent, from a separate abstract
     * member.
     */
    fun getMirrorPlayer(): app.player2.MirrorPlayerProvider
    fun getLogOutEvent(): app.base2.LogOutEvent
    fun getFingerprintController(): app.di.session.FingerprintChecker
}
