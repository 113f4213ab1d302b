/*
 * Builds NavBarViewModel objects from twenty-one dependencies, among them the translation service,
 * user preferences, the cast device repository, the authentication resolver, a shared flow of
 * payment states, an Integer state flow, a connection listener, download use cases and statistics,
 * and an integer feature level. The factory is made once through create or the constructor with
 * one provider per dependency, then get resolves every provider and forwards the values to
 * newInstance, which calls the view model's constructor. Parameter order is the same in the
 * constructor, create, newInstance and get, so a new dependency has to be threaded through all
 * four at the same position.
 */
package app.base2;

import app.member.MemberSelector;

import app.ui.membericon.MemberIconBinder;

import app.di3.TranslationService;

import permission.PermissionChecker;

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

import kotlinx.coroutines.flow.MutableSharedFlow;

import kotlinx.coroutines.flow.MutableStateFlow;

import javax.inject.Provider;

public final class ViewModelFactory implements Provider<NavBarViewModel> {
  private final Provider<MemberSelector> removedMemberUseCaseProvider;

  private final Provider<TranslationService> translatorProvider;

  private final Provider<PermissionChecker> permissionManagerProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<MemberAvailability> areMembersEnabledProvider;

  private final Provider<CastViewRepository> castDevicesRepositoryProvider;

  private final Provider<AuthenticationResolver> authenticationApiProvider;

  private final Provider<TvApi> transactionProvider;

  /**
   * Supplies the shared flow of PaymentManager.PaymentState values handed to the view model; the
   * factory only passes it on and never emits into it.
   */
  private final Provider<MutableSharedFlow<PaymentManager.PaymentState>> _purchaseEventProvider;

  private final Provider<BouquetNotifier> bouquetControllerProvider;

  private final Provider<ProfileNotifier> profileControllerProvider;

  private final Provider<ConsentManager> provisionRepositoryProvider;

  private final Provider<PlayerStatsTracker> playbackStatisticsProvider;

  private final Provider<MemberIconBinder> componentIconProvider;

  private final Provider<ZenvotoHelper> zenvotoHelperProvider;

  /**
   * Supplies a MutableStateFlow of Integer; as a state flow it always holds a current value, which
   * the view model receives together with the flow object itself.
   */
  private final Provider<MutableStateFlow<Integer>> _badgeEventProvider;

  private final Provider<ConnectionListener> networkListenerProvider;

  private final Provider<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider;

  /**
   * Boxed Integer here but int in newInstance: get unboxes the value, so a provider returning null
   * throws NullPointerException inside get before any view model exists, while a value such as 30
   * reaches the constructor as the plain int 30.
   */
  private final Provider<Integer> featureLevelProvider;

  private final Provider<DownloadStatisticsManager> downloadStatisticsManagerProvider;

  private final Provider<NotificationSocket> messageQueueProvider;

  /**
   * Only stores the providers; none is called here, so building the factory cannot fail because of
   * a provider that would throw later.
   */
  public ViewModelFactory(Provider<MemberSelector> removedMemberUseCaseProvider,
      Provider<TranslationService> translatorProvider,
      Provider<PermissionChecker> permissionManagerProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<MemberAvailability> areMembersEnabledProvider,
      Provider<CastViewRepository> castDevicesRepositoryProvider,
      Provider<AuthenticationResolver> authenticationApiProvider,
      Provider<TvApi> transactionProvider,
      Provider<MutableSharedFlow<PaymentManager.PaymentState>> _purchaseEventProvider,
      Provider<BouquetNotifier> bouquetControllerProvider,
      Provider<ProfileNotifier> profileControllerProvider,
      Provider<ConsentManager> provisionRepositoryProvider,
      Provider<PlayerStatsTracker> playbackStatisticsProvider,
      Provider<MemberIconBinder> componentIconProvider,
      Provider<ZenvotoHelper> zenvotoHelperProvider,
      Provider<MutableStateFlow<Integer>> _badgeEventProvider,
      Provider<ConnectionListener> networkListenerProvider,
      Provider<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider,
      Provider<Integer> featureLevelProvider,
      Provider<DownloadStatisticsManager> downloadStatisticsManagerProvider,
      Provider<NotificationSocket> messageQueueProvider) {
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
   * Static entry point that mirrors the constructor argument for argument; its twenty-one
   * parameters keep exactly the constructor's order.
   */
  public static ViewModelFactory create(
      Provider<MemberSelector> removedMemberUseCaseProvider,
      Provider<TranslationService> translatorProvider,
      Provider<PermissionChecker> permissionManagerProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<MemberAvailability> areMembersEnabledProvider,
      Provider<CastViewRepository> castDevicesRepositoryProvider,
      Provider<AuthenticationResolver> authenticationApiProvider,
      Provider<TvApi> transactionProvider,
      Provider<MutableSharedFlow<PaymentManager.PaymentState>> _purchaseEventProvider,
      Provider<BouquetNotifier> bouquetControllerProvider,
      Provider<ProfileNotifier> profileControllerProvider,
      Provider<ConsentManager> provisionRepositoryProvider,
      Provider<PlayerStatsTracker> playbackStatisticsProvider,
      Provider<MemberIconBinder> componentIconProvider,
      Provider<ZenvotoHelper> zenvotoHelperProvider,
      Provider<MutableStateFlow<Integer>> _badgeEventProvider,
      Provider<ConnectionListener> networkListenerProvider,
      Provider<FetchDownloadsUseCase> fetchDownloadsUseCaseProvider,
      Provider<Integer> featureLevelProvider,
      Provider<DownloadStatisticsManager> downloadStatisticsManagerProvider,
      Provider<NotificationSocket> messageQueueProvider) {
    return new ViewModelFactory(removedMemberUseCaseProvider, translatorProvider, permissionManagerProvider, sharedPrefsProvider, areMembersEnabledProvider, castDevicesRepositoryProvider, authenticationApiProvider, transactionProvider, _purchaseEventProvider, bouquetControllerProvider, profileControllerProvider, provisionRepositoryProvider, playbackStatisticsProvider, componentIconProvider, zenvotoHelperProvider, _badgeEventProvider, networkListenerProvider, fetchDownloadsUseCaseProvider, featureLevelProvider, downloadStatisticsManagerProvider, messageQueueProvider);
  }

  /**
   * Builds the view model directly from already resolved values in the same twenty-one-argument
   * order, without going through any provider; the int featureLevel is passed on unchanged.
   */
  public static NavBarViewModel newInstance(MemberSelector removedMemberUseCase,
      TranslationService translator, PermissionChecker permissionManager,
      UserPreferences sharedPrefs, MemberAvailability areMembersEnabled,
      CastViewRepository castDevicesRepository, AuthenticationResolver authenticationApi,
      TvApi transaction, MutableSharedFlow<PaymentManager.PaymentState> _purchaseEvent,
      BouquetNotifier bouquetController, ProfileNotifier profileController,
      ConsentManager provisionRepository, PlayerStatsTracker playbackStatistics,
      MemberIconBinder componentIcon, ZenvotoHelper zenvotoHelper,
      MutableStateFlow<Integer> _badgeEvent, ConnectionListener networkListener,
      FetchDownloadsUseCase fetchDownloadsUseCase, int featureLevel,
      DownloadStatisticsManager downloadStatisticsManager, NotificationSocket messageQueue) {
    return new NavBarViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs, areMembersEnabled, castDevicesRepository, authenticationApi, transaction, _purchaseEvent, bouquetController, profileController, provisionRepository, playbackStatistics, componentIcon, zenvotoHelper, _badgeEvent, networkListener, fetchDownloadsUseCase, featureLevel, downloadStatisticsManager, messageQueue);
  }

  @Override
  public NavBarViewModel get() {
    // Java evaluates these arguments left to right, so the providers are queried in field order;
    // if one throws, the ones after it are never called and no view model is created. Each call
    // produces a new NavBarViewModel and asks every provider again, so unscoped providers hand out
    // fresh objects each time.
    return newInstance(removedMemberUseCaseProvider.get(), translatorProvider.get(), permissionManagerProvider.get(), sharedPrefsProvider.get(), areMembersEnabledProvider.get(), castDevicesRepositoryProvider.get(), authenticationApiProvider.get(), transactionProvider.get(), _purchaseEventProvider.get(), bouquetControllerProvider.get(), profileControllerProvider.get(), provisionRepositoryProvider.get(), playbackStatisticsProvider.get(), componentIconProvider.get(), zenvotoHelperProvider.get(), _badgeEventProvider.get(), networkListenerProvider.get(), fetchDownloadsUseCaseProvider.get(), featureLevelProvider.get(), downloadStatisticsManagerProvider.get(), messageQueueProvider.get());
  }
}
