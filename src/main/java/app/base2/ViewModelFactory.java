package app.base2;

import app.member.MemberSelector;

import app.ui.membericon.MemberIconBinder;

import app.di3.TranslationService;

import app.di3.PermissionChecker;

import app.prefs2.UserPreferences;

import app.member.MemberAvailability;

import app.cast.CastViewRepository;

import app.login.AuthenticationResolver;

import app.tvapi.TvApi;

import app.controllers.BouquetNotifier;

import app.controllers.ProfileNotifier;

import api.ConsentManager;

import app.player3.PlayerStatsTracker;

import app.zenvoto.ZenvotoHelper;

import connection.ConnectionListener;

import app.download4.FetchDownloadsUseCase;

import app.network.DownloadStatisticsManager;

import app.messagequeue.NotificationSocket;

import payment.PaymentManager;

import kotlinx.coroutines.flow.x_2;

import kotlinx.coroutines.flow.y_2;

import gd.a_2;

/**
 * Builds a new NavBarViewModel each time get() runs, from twenty-one providers. Nothing is cached,
 * so every call asks every provider again.
 */
public final class ViewModelFactory implements a_2<NavBarViewModel> {
  private final a_2<MemberSelector> removedMemberUseCaseProvider;

  private final a_2<TranslationService> translatorProvider;

  private final a_2<PermissionChecker> permissionManagerProvider;

  private final a_2<UserPreferences> sharedPrefsProvider;

  private final a_2<MemberAvailability> areMembersEnabledProvider;

  private final a_2<CastViewRepository> castDevicesRepositoryProvider;

  private final a_2<AuthenticationResolver> authenticationApiProvider;

  private final a_2<TvApi> transactionProvider;

  private final a_2<x_2<PaymentManager.PaymentState>> _purchaseEventProvider;

  private final a_2<BouquetNotifier> bouquetControllerProvider;

  private final a_2<ProfileNotifier> profileControllerProvider;

  private final a_2<ConsentManager> provisionRepositoryProvider;

  private final a_2<PlayerStatsTracker> playbackStatisticsProvider;

  private final a_2<MemberIconBinder> componentIconProvider;

  private final a_2<ZenvotoHelper> zenvotoHelperProvider;

  private final a_2<y_2<Integer>> _badgeEventProvider;

  private final a_2<ConnectionListener> networkListenerProvider;

  private final a_2<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider;

  /**
   * Boxed Integer here, but newInstance takes a primitive int. See the note on get() for what a
   * null value does.
   */
  private final a_2<Integer> featureLevelProvider;

  private final a_2<DownloadStatisticsManager> downloadStatisticsManagerProvider;

  private final a_2<NotificationSocket> messageQueueProvider;

  /**
   * Providers are stored as given, without null checks. A null provider only fails later, when
   * get() dereferences it.
   */
  public ViewModelFactory(a_2<MemberSelector> removedMemberUseCaseProvider,
      a_2<TranslationService> translatorProvider,
      a_2<PermissionChecker> permissionManagerProvider,
      a_2<UserPreferences> sharedPrefsProvider,
      a_2<MemberAvailability> areMembersEnabledProvider,
      a_2<CastViewRepository> castDevicesRepositoryProvider,
      a_2<AuthenticationResolver> authenticationApiProvider,
      a_2<TvApi> transactionProvider,
      a_2<x_2<PaymentManager.PaymentState>> _purchaseEventProvider,
      a_2<BouquetNotifier> bouquetControllerProvider,
      a_2<ProfileNotifier> profileControllerProvider,
      a_2<ConsentManager> provisionRepositoryProvider,
      a_2<PlayerStatsTracker> playbackStatisticsProvider,
      a_2<MemberIconBinder> componentIconProvider,
      a_2<ZenvotoHelper> zenvotoHelperProvider,
      a_2<y_2<Integer>> _badgeEventProvider,
      a_2<ConnectionListener> networkListenerProvider,
      a_2<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider,
      a_2<Integer> featureLevelProvider,
      a_2<DownloadStatisticsManager> downloadStatisticsManagerProvider,
      a_2<NotificationSocket> messageQueueProvider) {
    this.removedMemberUseCaseProvider = removedMemberUseCaseProvider;
    this.translatorProvider = translatorProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.areMembersEnabledProvider = areMembersEnabledProvider;
    this.castDevicesRepositoryProvider = castDevicesRepositoryProvider;
    this.authenticationApiProvider = authenticationApiProvider;
    this.transactionProvider = transactionProvider;
    this._purchaseEventProvider = _purchaseEventProvider;
    this.bouquetControllerProvider = bouquetControllerProvider;
    this.profileControllerProvider = profileControllerProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.playbackStatisticsProvider = playbackStatisticsProvider;
    this.componentIconProvider = componentIconProvider;
    this.zenvotoHelperProvider = zenvotoHelperProvider;
    this._badgeEventProvider = _badgeEventProvider;
    this.networkListenerProvider = networkListenerProvider;
    this.fetchDownloadsUseCaseProvider = fetchDownloadsUseCaseProvider;
    this.featureLevelProvider = featureLevelProvider;
    this.downloadStatisticsManagerProvider = downloadStatisticsManagerProvider;
    this.messageQueueProvider = messageQueueProvider;
  }

  /**
   * Static equivalent of the constructor, with the same parameter order.
   */
  public static ViewModelFactory create(
      a_2<MemberSelector> removedMemberUseCaseProvider,
      a_2<TranslationService> translatorProvider,
      a_2<PermissionChecker> permissionManagerProvider,
      a_2<UserPreferences> sharedPrefsProvider,
      a_2<MemberAvailability> areMembersEnabledProvider,
      a_2<CastViewRepository> castDevicesRepositoryProvider,
      a_2<AuthenticationResolver> authenticationApiProvider,
      a_2<TvApi> transactionProvider,
      a_2<x_2<PaymentManager.PaymentState>> _purchaseEventProvider,
      a_2<BouquetNotifier> bouquetControllerProvider,
      a_2<ProfileNotifier> profileControllerProvider,
      a_2<ConsentManager> provisionRepositoryProvider,
      a_2<PlayerStatsTracker> playbackStatisticsProvider,
      a_2<MemberIconBinder> componentIconProvider,
      a_2<ZenvotoHelper> zenvotoHelperProvider,
      a_2<y_2<Integer>> _badgeEventProvider,
      a_2<ConnectionListener> networkListenerProvider,
      a_2<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider,
      a_2<Integer> featureLevelProvider,
      a_2<DownloadStatisticsManager> downloadStatisticsManagerProvider,
      a_2<NotificationSocket> messageQueueProvider) {
    return new ViewModelFactory(removedMemberUseCaseProvider, translatorProvider, permissionManagerProvider, sharedPrefsProvider, areMembersEnabledProvider, castDevicesRepositoryProvider, authenticationApiProvider, transactionProvider, _purchaseEventProvider, bouquetControllerProvider, profileControllerProvider, provisionRepositoryProvider, playbackStatisticsProvider, componentIconProvider, zenvotoHelperProvider, _badgeEventProvider, networkListenerProvider, fetchDownloadsUseCaseProvider, featureLevelProvider, downloadStatisticsManagerProvider, messageQueueProvider);
  }

  /**
   * Arguments are positional and follow the NavBarViewModel constructor order. Adding or removing
   * a dependency means updating the field, constructor, create, newInstance and get in step.
   */
  public static NavBarViewModel newInstance(MemberSelector removedMemberUseCase,
      TranslationService translator, PermissionChecker permissionManager,
      UserPreferences sharedPrefs, MemberAvailability areMembersEnabled,
      CastViewRepository castDevicesRepository, AuthenticationResolver authenticationApi,
      TvApi transaction, x_2<PaymentManager.PaymentState> _purchaseEvent,
      BouquetNotifier bouquetController, ProfileNotifier profileController,
      ConsentManager provisionRepository, PlayerStatsTracker playbackStatistics,
      MemberIconBinder componentIcon, ZenvotoHelper zenvotoHelper,
      y_2<Integer> _badgeEvent, ConnectionListener networkListener,
      FetchDownloadsUseCase fetchDownloadsUseCase, int featureLevel,
      DownloadStatisticsManager downloadStatisticsManager, NotificationSocket messageQueue) {
    return new NavBarViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs, areMembersEnabled, castDevicesRepository, authenticationApi, transaction, _purchaseEvent, bouquetController, profileController, provisionRepository, playbackStatistics, componentIcon, zenvotoHelper, _badgeEvent, networkListener, fetchDownloadsUseCase, featureLevel, downloadStatisticsManager, messageQueue);
  }

  @Override
  public NavBarViewModel get() {
    // Arguments are evaluated left to right. featureLevelProvider.get() is auto-unboxed to int, so
    // 3 arrives as the int 3, but null throws NullPointerException. By then the eighteen providers
    // before it have already been called and no view model is built. A provider that throws stops
    // the later ones from being asked.
    return newInstance(removedMemberUseCaseProvider.get(), translatorProvider.get(), permissionManagerProvider.get(), sharedPrefsProvider.get(), areMembersEnabledProvider.get(), castDevicesRepositoryProvider.get(), authenticationApiProvider.get(), transactionProvider.get(), _purchaseEventProvider.get(), bouquetControllerProvider.get(), profileControllerProvider.get(), provisionRepositoryProvider.get(), playbackStatisticsProvider.get(), componentIconProvider.get(), zenvotoHelperProvider.get(), _badgeEventProvider.get(), networkListenerProvider.get(), fetchDownloadsUseCaseProvider.get(), featureLevelProvider.get(), downloadStatisticsManagerProvider.get(), messageQueueProvider.get());
  }
}
