/*
 * Builds PlayerViewModel instances from twenty-three injected providers, one per constructor
 * argument. The constructor or the create helper stores the providers unchanged. Each get()
 * queries every provider once, in declaration order, and passes the results to newInstance, which
 * calls the PlayerViewModel constructor with them in the same order. No instance is kept, so each
 * get() yields a new view model built from whatever the providers return at that moment. The class
 * implements the raw Provider type, so get() can declare PlayerViewModel as its return, while code
 * holding it as a bare Provider sees Object.
 */
package app.di.player;

import android.net.ConnectivityManager;

import app.norvator.tv.norvator.ds.network.NetworkReceiver;
import app.norvator.tv.norvator.model.player.AssetMediaUrl;

import app.ds.timelabel.AssetLabelEnricher;

import app.base2.AppStateEvent;

import app.bookmark.BookmarkManager;

import app.cast.CastViewRepository;

import app.config.FeatureConfig;

import app.favourites.FavouritesRepository;

import app.auth.LogoutHandler;

import app.di.session.FingerprintChecker;

import app.tvapi.DeviceRepository;

import app.ui.BooleanFlowDelegate;
import app.ui.CurrentAssetFlowDelegate;
import app.ui.PlaybackAssetResolver;

import app.util3.DebugInfoAdapter;

import api.ConsentManager;

import app.tvapi2.PlayerRepository;

import download.MediaParametersFactory;

import heartbeat.HeartbeatController;

import vallenor.ParentalControlChecker;

import java.util.Locale;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

import app.di3.PermissionChecker;

import javax.inject.Provider;

public final class PlayerViewModelFactory implements Provider {
  /**
   * The twenty-three fields are declared in the same order in which get() reads them and
   * newInstance passes them on.
   */
  private final Provider<PlayerRepository> playerTransactionProvider;

  /**
   * ConnectivityManager is an Android system service type; the provider decides which instance is
   * handed over.
   */
  private final Provider<ConnectivityManager> connectivityManagerProvider;

  private final Provider<BookmarkManager> bookmarkManagerProvider;

  private final Provider<PlaybackAssetResolver> assetDataCollectorProvider;

  /**
   * Supplies the ParentalControlChecker passed fifth to PlayerViewModel, under the parameter name
   * norvaRenChecker.
   */
  private final Provider<ParentalControlChecker> norvaRenCheckerProvider;

  private final Provider<DeviceRepository> devicesListTransactionProvider;

  private final Provider<LogoutHandler> logOutUseCaseProvider;

  private final Provider<FingerprintChecker> fingerprintControllerProvider;

  private final Provider<FeatureConfig> flavorConstantsProvider;

  private final Provider<FavouritesRepository> favouritesManagerProvider;

  private final Provider<PermissionChecker> permissionManagerProvider;

  /**
   * Supplies a MutableStateFlow rather than a read-only StateFlow, so the view model receives a
   * flow it can write AssetMediaUrl values into. Whether other objects see those writes depends on
   * whether the provider returns one shared flow.
   */
  private final Provider<MutableStateFlow<AssetMediaUrl>> _mediaUrlStateFlowProvider;

  private final Provider<MediaParametersFactory> mediaParametersFactoryProvider;

  private final Provider<AssetLabelEnricher> assetLabelsMapperProvider;

  private final Provider<HeartbeatController> heartbeatTokenUseCaseProvider;

  private final Provider<DebugInfoAdapter> debugViewAdapterProvider;

  private final Provider<NetworkReceiver> networkReceiverProvider;

  private final Provider<ConsentManager> provisionRepositoryProvider;

  /**
   * Supplies a CurrentAssetFlowDelegate under the name pipCloseEventProvider; its value is passed
   * nineteenth to PlayerViewModel.
   */
  private final Provider<CurrentAssetFlowDelegate> pipCloseEventProvider;

  /**
   * Supplies the preferred Locale as a read-only StateFlow, so through this type the view model
   * can read and collect the current value but not set it.
   */
  private final Provider<StateFlow<Locale>> preferredLocaleProvider;

  private final Provider<CastViewRepository> castDevicesRepositoryProvider;

  private final Provider<AppStateEvent> _appStateEventProvider;

  /**
   * Supplies the BooleanFlowDelegate passed last, twenty-third, to PlayerViewModel.
   */
  private final Provider<BooleanFlowDelegate> isProcessResumedProvider;

  /**
   * Each parameter type is distinct, including the two flow types, whose type arguments differ.
   * Passing arguments in the wrong order therefore fails to compile rather than swapping
   * dependencies. Providers are only stored here and none is called, so constructing the factory
   * creates no dependency.
   */
  public PlayerViewModelFactory(Provider<PlayerRepository> playerTransactionProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<BookmarkManager> bookmarkManagerProvider,
      Provider<PlaybackAssetResolver> assetDataCollectorProvider,
      Provider<ParentalControlChecker> norvaRenCheckerProvider,
      Provider<DeviceRepository> devicesListTransactionProvider,
      Provider<LogoutHandler> logOutUseCaseProvider,
      Provider<FingerprintChecker> fingerprintControllerProvider,
      Provider<FeatureConfig> flavorConstantsProvider,
      Provider<FavouritesRepository> favouritesManagerProvider,
      Provider<PermissionChecker> permissionManagerProvider,
      Provider<MutableStateFlow<AssetMediaUrl>> mediaUrlStateFlowProvider,
      Provider<MediaParametersFactory> mediaParametersFactoryProvider,
      Provider<AssetLabelEnricher> assetLabelsMapperProvider,
      Provider<HeartbeatController> heartbeatTokenUseCaseProvider,
      Provider<DebugInfoAdapter> debugViewAdapterProvider,
      Provider<NetworkReceiver> networkReceiverProvider,
      Provider<ConsentManager> provisionRepositoryProvider,
      Provider<CurrentAssetFlowDelegate> pipCloseEventProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider,
      Provider<CastViewRepository> castDevicesRepositoryProvider,
      Provider<AppStateEvent> appStateEventProvider,
      Provider<BooleanFlowDelegate> isProcessResumedProvider) {
    this.playerTransactionProvider = playerTransactionProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.bookmarkManagerProvider = bookmarkManagerProvider;
    this.assetDataCollectorProvider = assetDataCollectorProvider;
    this.norvaRenCheckerProvider = norvaRenCheckerProvider;
    this.devicesListTransactionProvider = devicesListTransactionProvider;
    this.logOutUseCaseProvider = logOutUseCaseProvider;
    this.fingerprintControllerProvider = fingerprintControllerProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.favouritesManagerProvider = favouritesManagerProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    // Parameter mediaUrlStateFlowProvider lands in the underscored field; the same renaming
    // applies to appStateEventProvider below.
    this._mediaUrlStateFlowProvider = mediaUrlStateFlowProvider;
    this.mediaParametersFactoryProvider = mediaParametersFactoryProvider;
    this.assetLabelsMapperProvider = assetLabelsMapperProvider;
    this.heartbeatTokenUseCaseProvider = heartbeatTokenUseCaseProvider;
    this.debugViewAdapterProvider = debugViewAdapterProvider;
    this.networkReceiverProvider = networkReceiverProvider;
    this.provisionRepositoryProvider = provisionRepositoryProvider;
    this.pipCloseEventProvider = pipCloseEventProvider;
    this.preferredLocaleProvider = preferredLocaleProvider;
    this.castDevicesRepositoryProvider = castDevicesRepositoryProvider;
    this._appStateEventProvider = appStateEventProvider;
    this.isProcessResumedProvider = isProcessResumedProvider;
  }

  /**
   * Static counterpart of the constructor with the identical parameter list, returning a new
   * factory on each call.
   */
  public static PlayerViewModelFactory create(
      Provider<PlayerRepository> playerTransactionProvider,
      Provider<ConnectivityManager> connectivityManagerProvider,
      Provider<BookmarkManager> bookmarkManagerProvider,
      Provider<PlaybackAssetResolver> assetDataCollectorProvider,
      Provider<ParentalControlChecker> norvaRenCheckerProvider,
      Provider<DeviceRepository> devicesListTransactionProvider,
      Provider<LogoutHandler> logOutUseCaseProvider,
      Provider<FingerprintChecker> fingerprintControllerProvider,
      Provider<FeatureConfig> flavorConstantsProvider,
      Provider<FavouritesRepository> favouritesManagerProvider,
      Provider<PermissionChecker> permissionManagerProvider,
      Provider<MutableStateFlow<AssetMediaUrl>> mediaUrlStateFlowProvider,
      Provider<MediaParametersFactory> mediaParametersFactoryProvider,
      Provider<AssetLabelEnricher> assetLabelsMapperProvider,
      Provider<HeartbeatController> heartbeatTokenUseCaseProvider,
      Provider<DebugInfoAdapter> debugViewAdapterProvider,
      Provider<NetworkReceiver> networkReceiverProvider,
      Provider<ConsentManager> provisionRepositoryProvider,
      Provider<CurrentAssetFlowDelegate> pipCloseEventProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider,
      Provider<CastViewRepository> castDevicesRepositoryProvider,
      Provider<AppStateEvent> appStateEventProvider,
      Provider<BooleanFlowDelegate> isProcessResumedProvider) {
    return new PlayerViewModelFactory(playerTransactionProvider, connectivityManagerProvider, bookmarkManagerProvider, assetDataCollectorProvider, norvaRenCheckerProvider, devicesListTransactionProvider, logOutUseCaseProvider, fingerprintControllerProvider, flavorConstantsProvider, favouritesManagerProvider, permissionManagerProvider, mediaUrlStateFlowProvider, mediaParametersFactoryProvider, assetLabelsMapperProvider, heartbeatTokenUseCaseProvider, debugViewAdapterProvider, networkReceiverProvider, provisionRepositoryProvider, pipCloseEventProvider, preferredLocaleProvider, castDevicesRepositoryProvider, appStateEventProvider, isProcessResumedProvider);
  }

  /**
   * Takes already-resolved dependencies, so a caller without providers can build the view model
   * directly; get() funnels through here, so both paths use one constructor call. The
   * _mediaUrlStateFlow reference is forwarded exactly as received.
   */
  public static PlayerViewModel newInstance(PlayerRepository playerTransaction,
      ConnectivityManager connectivityManager, BookmarkManager bookmarkManager,
      PlaybackAssetResolver assetDataCollector, ParentalControlChecker norvaRenChecker,
      DeviceRepository devicesListTransaction, LogoutHandler logOutUseCase,
      FingerprintChecker fingerprintController, FeatureConfig flavorConstants,
      FavouritesRepository favouritesManager, PermissionChecker permissionManager,
      MutableStateFlow<AssetMediaUrl> _mediaUrlStateFlow,
      MediaParametersFactory mediaParametersFactory, AssetLabelEnricher assetLabelsMapper,
      HeartbeatController heartbeatTokenUseCase, DebugInfoAdapter debugViewAdapter,
      NetworkReceiver networkReceiver, ConsentManager provisionRepository,
      CurrentAssetFlowDelegate pipCloseEvent, StateFlow<Locale> preferredLocale,
      CastViewRepository castDevicesRepository, AppStateEvent _appStateEvent,
      BooleanFlowDelegate isProcessResumed) {
    return new PlayerViewModel(playerTransaction, connectivityManager, bookmarkManager, assetDataCollector, norvaRenChecker, devicesListTransaction, logOutUseCase, fingerprintController, flavorConstants, favouritesManager, permissionManager, _mediaUrlStateFlow, mediaParametersFactory, assetLabelsMapper, heartbeatTokenUseCase, debugViewAdapter, networkReceiver, provisionRepository, pipCloseEvent, preferredLocale, castDevicesRepository, _appStateEvent, isProcessResumed);
  }

  @Override
  public PlayerViewModel get() {
    // Java evaluates arguments left to right, so the providers run in the order listed. If one
    // throws, the ones after it are not queried and no PlayerViewModel is built. For example, if
    // preferredLocaleProvider throws, castDevicesRepositoryProvider, _appStateEventProvider and
    // isProcessResumedProvider are never asked. Once all twenty-three values are obtained,
    // construction happens in a single newInstance call.
    return newInstance(playerTransactionProvider.get(), connectivityManagerProvider.get(), bookmarkManagerProvider.get(), assetDataCollectorProvider.get(), norvaRenCheckerProvider.get(), devicesListTransactionProvider.get(), logOutUseCaseProvider.get(), fingerprintControllerProvider.get(), flavorConstantsProvider.get(), favouritesManagerProvider.get(), permissionManagerProvider.get(), _mediaUrlStateFlowProvider.get(), mediaParametersFactoryProvider.get(), assetLabelsMapperProvider.get(), heartbeatTokenUseCaseProvider.get(), debugViewAdapterProvider.get(), networkReceiverProvider.get(), provisionRepositoryProvider.get(), pipCloseEventProvider.get(), preferredLocaleProvider.get(), castDevicesRepositoryProvider.get(), _appStateEventProvider.get(), isProcessResumedProvider.get());
  }
}
