/*
 * Describes the app's shared object graph as one interface. Read-only properties hand out app-wide
 * services such as repositories, managers, player building parts and system services. Each inject
 * overload takes an object that already exists and fills in its dependencies. Two factory methods,
 * createModuleComponent and createPlayerModule, take a module-like argument and return another
 * object instead of filling one. The interface holds no state of its own, so the implementing
 * class decides whether a property returns the same instance on every read.
 */
package app.di

import app.di.AnalyticsTracker
import android.app.Application
import android.net.ConnectivityManager
import api.ApiService
import app.auth.AuthRepository
import app.cast.CastDevicePopupFactory
import app.cast.CastMenuInitializer
import app.cast.CastSessionManager
import app.cast.CastStateRepository
import app.di.profile.LoginPresenterFactory
import app.di.profile.LoginViewListener
import app.prefs2.AppPreferences
import app.prefs2.LocalStore
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.cast.CastView
import app.norvator.tv.norvator.common.AppLifecycleListener
import app.norvator.tv.norvator.ds.network.NetworkReceiver
import app.norvator.tv.norvator.fcm.MyFirebaseMessagingService
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginCodeActivity
import app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginMsisdnActivity
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity
import app.norvator.tv.norvator.login.qr.ScannerInformationActivity
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.model.account.UserDataProvider
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints
import app.norvator.tv.norvator.msq.MsqEPGController
import app.norvator.tv.norvator.network.NotificationReceiver
import app.norvator.tv.norvator.no_connection.NoConnectionActivity
import app.norvator.tv.norvator.playback.chromecast.PhantomPlayerActivity
import app.norvator.tv.norvator.playback.exo2.PlayerProvider
import app.norvator.tv.norvator.player.binge_watching.BingeWatchingView
import app.norvator.tv.norvator.player.suggestions.SuggestionsView
import app.norvator.tv.norvator.player.ui.controls.PlayerControlsView
import app.norvator.tv.norvator.player.ui.controls.PlayerToolbarView
import app.norvator.tv.norvator.player.ui.controls.TenSecSeekView
import app.norvator.tv.norvator.player.ui.mediatracks.AudioTextTrackSelectionView
import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity
import app.norvator.tv.norvator.session.SetLangWatcher
import app.norvator.tv.norvator.stats.errors.ErrorHandler
import app.norvator.tv.norvator.tvapi.TopComponentToolbar
import app.norvator.tv.norvator.tvapi.details.DetailsAdapter
import app.norvator.tv.norvator.tvapi.details.view.DownloadQualityView
import app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem.SlotMachineGuideProgramsItemView
import app.norvator.tv.norvator.webpage.WebPageActivity
import asset.AssetEpisodesFragment
import asset.AssetFragment
import asset.AssetTrailersFragment
import banner.BannerView
import billing.BillingManager
import billing.BillingRepository
import bookmarks.BookmarkRepository
import castdialog.ModalCastView
import catalog.CatalogFragment
import channels.ChannelListRepository
import channels.ChannelManager
import channels.ChannelRepository
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.analytics.AnalyticsCollector
import consent.ConsentFragment
import controls.PlayerController
import deeplink.DeeplinkHandler
import dialogs.InfoDialog
import dialogs.MessageFragment
import downloads.DownloadRepository
import app.zenvoto.ZenvotoHelper
import zenvoto.ZenvotoHelperImpl
import epg.EpgRepository
import expiry.ExpiryChecker
import expiry.ExpiryManager
import expiry.ExpiryRepository
import favorites.FavoritesRepository
import guide.GuideRepository
import history.HistoryRepository
import home.HomeConfig
import home.HomeFragment
import home.HomeNavigator
import home.HomeRepository
import home.HomeRowView
import library.LibraryFragment
import lists.ListItemViewHolder
import live.LiveChannelView
import menu.MenuView
import miniplayer.MiniPlayerView
import network.NetworkClient
import notifications.NotificationCenter
import notifications.NotificationRepository
import offline.OfflineRepository
import onboarding.OnboardingActivity
import playback.PlaybackManager
import playback.PlaybackRepository
import plans.PlanRepository
import plans.PlanStore
import profile.ProfileEditFragment
import profile.ProfileFragment
import profile.ProfileListFragment
import purchase.PurchaseFragment
import recordings.RecordingsManager
import recordings.RecordingsRepository
import reminders.ReminderRepository
import rental.RentalRepository
import scope.ApplicationScope
import search.SearchFragment
import series.SeriesFragment
import session.SessionRepository
import settings.SettingsRepository
import sports.SportsFragment
import stats.StatsRepository
import tabs.TabFragment
import toolbar.ToolbarActivity
import tracking.TrackingManager
import tracking.TrackingRepository
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import tvguide.GuideGridView
import vod.VodRepository

/**
 * Callers reach the graph only through this interface. A new injectable class therefore needs an
 * inject overload declared here, and every implementing class must then provide it.
 */
interface AppComponent {
  /**
   * Properties declared with val have no setter, so consumers can read these services through the
   * interface but never replace them.
   */
  val playbackManager: PlaybackManager

  /**
   * The compiler picks an inject overload by the argument's static type. A subclass passed through
   * a variable of its base type reaches the base class's overload, not its own.
   */
  fun inject(fragment: LibraryFragment)

  fun inject(view: GuideGridView)

  fun inject(view: MenuView)

  val localStore: LocalStore

  val applicationScope: ApplicationScope

  fun inject(view: SlotMachineGuideProgramsItemView)

  val networkClient: NetworkClient

  /**
   * Android creates activities, services and broadcast receivers itself through a no-argument
   * constructor. Their dependencies can't be passed in, so they are filled in afterwards through
   * overloads like this one.
   */
  fun inject(activity: SmsLoginCodeActivity)

  val settingsRepository: SettingsRepository

  fun inject(activity: SmsLoginMsisdnActivity)

  fun inject(view: MiniPlayerView)

  fun inject(activity: NoConnectionActivity)

  val channelRepository: ChannelRepository

  fun inject(activity: PhantomPlayerActivity)

  fun inject(activity: OnboardingActivity)

  val planStore: PlanStore

  val epgRepository: EpgRepository

  fun inject(fragment: TabFragment)

  val setLangWatcher: SetLangWatcher

  val favoritesRepository: FavoritesRepository

  val guideRepository: GuideRepository

  /**
   * Named sharedPrefs but typed UserPreferences; PlayerHelper.attach takes this same type and
   * reads the feedback form id from it.
   */
  val sharedPrefs: UserPreferences

  fun inject(activity: ForceUpdateActivity)

  /**
   * renderersFactory, loadControl and analyticsCollector are ExoPlayer 2 building parts. Sharing
   * them here means each player instance can be built from the same renderer, buffering and
   * analytics setup.
   */
  val renderersFactory: DefaultRenderersFactory

  val homeRepository: HomeRepository

  val homeConfig: HomeConfig

  fun inject(activity: WebPageActivity)

  val expiryChecker: ExpiryChecker

  val downloadRepository: DownloadRepository

  val networkReceiver: NetworkReceiver

  val channelManager: ChannelManager

  fun inject(fragment: PurchaseFragment)

  fun inject(view: DownloadQualityView)

  val expiryManager: ExpiryManager

  fun inject(fragment: ProfileFragment)

  fun inject(view: PlayerToolbarView)

  fun inject(modalCastView: ModalCastView)

  fun inject(view: HomeRowView)

  val offlineRepository: OfflineRepository

  val recordingsRepository: RecordingsRepository

  /**
   * Each ListItemViewHolder instance has to be passed here separately; injecting one holder fills
   * nothing in another.
   */
  fun inject(viewHolder: ListItemViewHolder)

  val loadControl: LoadControl

  val vodRepository: VodRepository

  /**
   * The Application lives as long as the process, so objects kept in the graph can hold it without
   * keeping any activity alive.
   */
  val application: Application

  val billingRepository: BillingRepository

  fun inject(activity: OfflinePlayerActivity)

  val appPreferences: AppPreferences

  val recordingsManager: RecordingsManager

  fun inject(service: MyFirebaseMessagingService)

  fun inject(view: BannerView)

  val playbackRepository: PlaybackRepository

  fun inject(service: NorvatorDownloadService)

  val reminderRepository: ReminderRepository

  val analyticsCollector: AnalyticsCollector

  val assetCuePoints: AssetCuePoints

  fun inject(view: SuggestionsView)

  val castSessionManager: CastSessionManager

  val homeNavigator: HomeNavigator

  val historyRepository: HistoryRepository

  fun inject(fragment: SearchFragment)

  fun inject(fragment: CatalogFragment)

  val notificationRepository: NotificationRepository

  val bookmarkRepository: BookmarkRepository

  val castStateRepository: CastStateRepository

  val billingManager: BillingManager

  /**
   * This takes ZenvotoHelperImpl, not the ZenvotoHelper exposed below, so a reference typed as
   * ZenvotoHelper matches no overload here.
   */
  fun inject(zenvotoHelperImpl: ZenvotoHelperImpl)

  val trackingRepository: TrackingRepository

  val rentalRepository: RentalRepository

  fun inject(activity: SplashActivity)

  fun inject(fragment: SportsFragment)

  /**
   * Receives the LoginPresenterFactory from the caller and returns a LoginViewListener. The
   * interface fixes only these types; what the listener is wired to is up to the implementing
   * class.
   */
  fun createModuleComponent(module: LoginPresenterFactory): LoginViewListener

  fun inject(adapter: DetailsAdapter)

  val errorHandler: ErrorHandler

  /**
   * Exposing the platform ConnectivityManager here lets callers check network state without doing
   * their own Context lookup.
   */
  val connectivityManager: ConnectivityManager

  fun inject(fragment: HomeFragment)

  val channelListRepository: ChannelListRepository

  fun inject(view: AudioTextTrackSelectionView)

  fun inject(dialog: InfoDialog)

  fun inject(fragment: AssetFragment)

  /**
   * inject is not limited to Android components: PlayerController here and PlayerProvider below
   * have their own overloads too.
   */
  fun inject(controller: PlayerController)

  fun inject(fragment: AssetEpisodesFragment)

  val authRepository: AuthRepository

  fun inject(view: LiveChannelView)

  val planRepository: PlanRepository

  /**
   * The exposed type is the ZenvotoHelper interface from app.zenvoto, so callers depend on that
   * interface rather than on zenvoto.ZenvotoHelperImpl.
   */
  val zenvotoHelper: ZenvotoHelper

  val userDataProvider: UserDataProvider

  val trackingManager: TrackingManager

  val expiryRepository: ExpiryRepository

  val msqEpgController: MsqEPGController

  fun inject(broadcastReceiver: NotificationReceiver)

  val statsRepository: StatsRepository

  fun inject(fragment: ConsentFragment)

  /**
   * Same shape as createModuleComponent: the CastDevicePopupFactory given on each call is the only
   * input the interface fixes, and the implementation builds the CastMenuInitializer it returns.
   */
  fun createPlayerModule(module: CastDevicePopupFactory): CastMenuInitializer

  fun inject(view: BingeWatchingView)

  fun inject(view: CastView)

  val appLifecycleListener: AppLifecycleListener

  val deeplinkHandler: DeeplinkHandler

  fun inject(provider: PlayerProvider)

  fun inject(fragment: AssetTrailersFragment)

  fun inject(view: PlayerControlsView)

  fun inject(activity: ScannerInformationActivity)

  fun inject(fragment: SeriesFragment)

  fun inject(activity: SSOLoginActivity)

  fun inject(fragment: MessageFragment)

  fun inject(toolbarActivity: ToolbarActivity)

  val notificationCenter: NotificationCenter

  /**
   * AnalyticsTracker comes from this same package, app.di, and is a separate type from the
   * ExoPlayer analyticsCollector above.
   */
  val analyticsTracker: AnalyticsTracker

  fun inject(fragment: ProfileEditFragment)

  fun inject(view: TenSecSeekView)

  fun inject(fragment: ProfileListFragment)

  val sessionRepository: SessionRepository

  val apiService: ApiService

  /**
   * Views inflated from XML are built by the layout inflater through its (Context, AttributeSet)
   * constructor, so this and the other views here receive their dependencies through inject.
   */
  fun inject(view: TopComponentToolbar)
}
