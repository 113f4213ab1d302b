/*
 * Builds the player screen's dependency graph and uses it to fill a PlayerActivity's fields. A
 * Builder gathers four required inputs and one optional one, then creates a PlayerComponentImpl,
 * whose constructor runs initialize to create one Provider per dependency. Most providers forward
 * to an ExApplicationComponent getter and throw if it returns null. The rest come from module
 * factories, and DoubleCheck wraps them so each component keeps one instance. Factories capture
 * provider references when initialize creates them, so each provider must be assigned before any
 * factory that takes it; bindActivity then pulls from these providers.
 */
package app.di.providers;

import android.app.Application;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import app.base2.AppStateEvent;
import app.blackout.BlackoutManager;
import app.blackout.BlackoutManagerFactory;
import app.bookmark.BookmarkManager;
import app.cast.CastDevicePopup;
import app.cast.CastDevicePopupFactory;
import app.cast.CastViewRepository;
import app.cast.OverlayFactory;
import app.cast.WindowManagerFactory;
import app.config.FeatureConfig;
import app.controllers.BouquetNotifier;
import di.ExApplicationComponent;
import app.di.player.PlayerActivityMembersInjector;
import app.di.player.PlayerViewModel;
import app.di.player.PlayerViewModelFactory;
import app.di.session.FingerprintChecker;
import app.di3.AppComponent;
import app.di3.PermissionChecker;
import app.download2.NorvatorBandwidthMeter;
import app.ds.timelabel.AssetLabelEnricher;
import app.favourites.FavouritesRepository;
import app.auth.LogoutHandler;
import app.player.countdown.CurrentEpgTracker;
import app.player.countdown.StopMarkerController;
import app.player.tracks.TrackSelectionManager;
import app.player2.PlayerController;
import app.player3.PlayerStatsTracker;
import app.player3.QosTracker;
import app.prefs2.UserPreferences;
import app.norvator.tv.norvator.ds.network.NetworkReceiver;
import app.norvator.tv.norvator.model.player.AssetMediaUrl;
import app.norvator.tv.norvator.model.tvapi.AssetCuePoints;
import app.norvator.tv.norvator.player.core.ChangeEpgForChannelWatcher;
import app.norvator.tv.norvator.player.ui.PlayerActivity;
import app.norvator.tv.norvator.playback.exo2.TrackSelectionHolder;
import app.tvapi.DeviceRepository;
import app.tvapi2.PlayerApi;
import app.tvapi2.PlayerRepository;
import app.ui.BooleanFlowDelegate;
import app.ui.CurrentAssetFlowDelegate;
import app.ui.PlaybackAssetResolver;
import app.util3.DebugInfoAdapter;

import api.ConsentManager;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import download.MediaParametersFactory;

import javax.inject.Provider;

import heartbeat.HeartbeatController;

import http.BackoffAuthInterceptor;
import http.UserAgentInterceptor;

import vallenor.ParentalControlChecker;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.Interceptor;

import java.util.Locale;

/**
 * Holds only the static builder() entry point and the nested Builder and component types; callers
 * reach the graph through the ActivityBinder that build() returns.
 */
public final class DaggerPlayerComponent {
  /**
   * Every call returns a new, empty builder. Components from separate builders share only the
   * objects that ExApplicationComponent itself hands back, not the wrapped providers held in
   * PlayerComponentImpl.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Setters may be called in any order and any number of times, because the last value wins. No
   * input is checked for presence until build().
   */
  public static final class Builder {
    /**
     * Required input, null until its setter runs; it is passed to many factories in initialize and
     * is not kept as a field of the component.
     */
    private ActivityServicesModule playerModule;

    /**
     * Optional input: when it is still null at build(), a default instance is created there.
     */
    private PlayerApiModule playerApiModule;

    /**
     * Required input for the ExoPlayer, track holder and player controller factories.
     */
    private PlayerModule exoPlayerControllerModule;

    /**
     * Required input; the component keeps it so that each injection can build the cast popup
     * again.
     */
    private CastDevicePopupFactory castDialogModule;

    /**
     * Required input; it backs every forwarding provider and every direct getter call made during
     * injection.
     */
    private ExApplicationComponent exApplicationComponent;

    /**
     * Private, so builder() is the only way to get a Builder.
     */
    private Builder() {
    }

    public Builder playerModule(ActivityServicesModule playerModule) {
      // checkNotNull throws NullPointerException at once, so a null argument fails here rather
      // than at build(), and the field keeps its earlier value.
      this.playerModule = dagger.internal.Preconditions.checkNotNull(playerModule);
      return this;
    }

    public Builder playerApiModule(PlayerApiModule playerApiModule) {
      // Passing a module here overrides the default that build() would otherwise create.
      this.playerApiModule = dagger.internal.Preconditions.checkNotNull(playerApiModule);
      return this;
    }

    public Builder exoPlayerControllerModule(PlayerModule exoPlayerControllerModule) {
      // This is rejected on null right away, just like the other setters.
      this.exoPlayerControllerModule = dagger.internal.Preconditions.checkNotNull(exoPlayerControllerModule);
      return this;
    }

    public Builder castDialogModule(CastDevicePopupFactory castDialogModule) {
      // The stored object is reused by every component built from this Builder.
      this.castDialogModule = dagger.internal.Preconditions.checkNotNull(castDialogModule);
      return this;
    }

    public Builder exApplicationComponent(ExApplicationComponent exApplicationComponent) {
      // Each forwarding provider in the built component holds this same object.
      this.exApplicationComponent = dagger.internal.Preconditions.checkNotNull(exApplicationComponent);
      return this;
    }

    /**
     * Produces a new PlayerComponentImpl on every call. Calling build() twice on one builder gives
     * two components with separate provider fields but the same module and ExApplicationComponent objects.
     */
    public ActivityBinder build() {
      // checkBuilderRequirement throws IllegalStateException naming the class when the field is
      // still null. With this check first, a Builder missing this input fails before any default
      // is made.
      dagger.internal.Preconditions.checkBuilderRequirement(playerModule, ActivityServicesModule.class);
      // The default applies only here. ActivityServicesModule, PlayerModule,
      // CastDevicePopupFactory and ExApplicationComponent get no fallback instance.
      if (playerApiModule == null) {
        // The default is written back into the field, so a second build() on the same Builder
        // reuses this one PlayerApiModule instead of making another.
        this.playerApiModule = new PlayerApiModule();
      }
      // These remaining checks run before the constructor, so a component is never built with any
      // required input null.
      dagger.internal.Preconditions.checkBuilderRequirement(exoPlayerControllerModule, PlayerModule.class);
      dagger.internal.Preconditions.checkBuilderRequirement(castDialogModule, CastDevicePopupFactory.class);
      dagger.internal.Preconditions.checkBuilderRequirement(exApplicationComponent, ExApplicationComponent.class);
      // The Builder keeps its fields after this call. Changing a setter afterwards affects only
      // later build() calls, not this component.
      return new PlayerComponentImpl(playerModule, playerApiModule, exoPlayerControllerModule, castDialogModule, exApplicationComponent);
    }
  }

  /**
   * bindActivity is the only public entry point. All provider fields are set once by initialize
   * during construction and are never reassigned afterwards.
   */
  private static final class PlayerComponentImpl implements ActivityBinder {
    /**
     * This is kept for the direct getter calls in injectPlayerActivity and getCastDialogPresenter.
     * The forwarding providers hold their own reference to the same object.
     */
    private final ExApplicationComponent exApplicationComponent;

    /**
     * This is kept because getCastDialogPresenter needs it on every injection. The other modules
     * live on only inside the factories that captured them.
     */
    private final CastDevicePopupFactory castDialogModule;

    private final PlayerComponentImpl playerComponentImpl;

    /**
     * Wrapped in DoubleCheck, so the first get() builds the interceptor and later calls return
     * that same object for this component's lifetime.
     */
    private Provider<Interceptor> provideLoggingInterceptorProvider;

    private Provider<UserAgentInterceptor> getUserAgentInterceptorProvider;

    private Provider<BackoffAuthInterceptor> getTokenInterceptorProvider;

    /**
     * Not wrapped in DoubleCheck, so each get() goes through FlavorKeyFactory again instead of
     * reusing a stored result.
     */
    private Provider<String> provideTVAPIBaseUrlProvider;

    private Provider<FeatureConfig> getFlavorConstantsProvider;

    private Provider<UserPreferences> getSharedPrefsProvider;

    /**
     * Memoized. The interceptors and base URL provider reach it only as providers, so when they
     * are read depends on PlayerApiFactory.
     */
    private Provider<PlayerApi> providesPlayerApiProvider;

    /**
     * Memoized and shared: the view model, both EPG trackers and the blackout manager receive this
     * one provider, so they see the same PlayerRepository within a component.
     */
    private Provider<PlayerRepository> providesPlayerTransactionProvider;

    private Provider<BouquetNotifier> getMsqBouquetControllerProvider;

    private Provider<CoroutineScope> getScopeProvider;

    private Provider<PlayerStatsTracker> getPlaybackStatisticsProvider;

    private Provider<QosTracker> getPlayerStatisticsControllerProvider;

    private Provider<AssetCuePoints> getAssetCuePointsProvider;

    private Provider<DebugInfoAdapter> getDebugViewAdapterProvider;

    private Provider<ConnectivityManager> getConnectivityManagerProvider;

    private Provider<PlayerController> providePlayerControllerProvider;

    private Provider<BookmarkManager> getBookmarkManagerProvider;

    private Provider<PlaybackAssetResolver> getAssetDataCollectorProvider;

    private Provider<ParentalControlChecker> getNorvaRenCheckerProvider;

    private Provider<DeviceRepository> getDevicesListTransactionProvider;

    private Provider<LogoutHandler> getLogOutUseCaseProvider;

    private Provider<FingerprintChecker> getFingerprintControllerProvider;

    private Provider<FavouritesRepository> getFavouritesManagerProvider;

    private Provider<PermissionChecker> getPermissionManagerProvider;

    private Provider<MediaParametersFactory> getMediaParametersFactoryProvider;

    private Provider<AssetLabelEnricher> getLiveThumbnailsAndAssetLabelsMapperProvider;

    private Provider<HeartbeatController> getHeartbeatTokenUseCaseProvider;

    private Provider<Application> getApplicationContextProvider;

    private Provider<NetworkReceiver> getNetworkReceiverProvider;

    private Provider<ConsentManager> getProvisionRepositoryProvider;

    private Provider<CurrentAssetFlowDelegate> getPipCloseEventProvider;

    private Provider<kotlinx.coroutines.flow.StateFlow<Locale>> providePlayerAppLocaleProvider;

    private Provider<CastViewRepository> getCastDeviceRepositoryProvider;

    private Provider<BooleanFlowDelegate> isProcessResumedFlowProvider;

    private Provider<AppStateEvent> getAppStateEventProvider;

    private Provider<PlayerViewModel> onlinePlayerViewModelProvider;

    private Provider<ChangeEpgForChannelWatcher> provideChangeEpgForChannelWatcherProvider;

    private Provider<CurrentEpgTracker> provideChangeEpgForRestartWatcherProvider;

    private Provider<AudioManager> provideAudioManagerProvider;

    private Provider<BlackoutManager> blackoutsManagerProvider;

    private Provider<DefaultRenderersFactory> getRenderersFactoryProvider;

    /**
     * Memoized, and passed to both the ExoPlayer factory and the player controller factory, so the
     * two get the same TrackSelectionHolder.
     */
    private Provider<TrackSelectionHolder> provideTrackProvider;

    private Provider<TrackSelectionManager> getTrackSelectionControllerProvider;

    private Provider<ExoPlayer> provideExoPlayerProvider;

    private Provider<LoadControl> getLoadControlProvider;

    private Provider<NorvatorBandwidthMeter> getNorvatorBandwidthMeterProvider;

    private Provider<AnalyticsCollector> getCollectorProvider;

    /**
     * This is the read-only flow that goes to ExoPlayerFactory. It is built from the mutable
     * provider below, which the view model receives.
     */
    private Provider<kotlinx.coroutines.flow.StateFlow<AssetMediaUrl>> provideMediaUrlProvider;

    private Provider<kotlinx.coroutines.flow.MutableStateFlow<AssetMediaUrl>> provideMutableMediaUrlProvider;

    private Provider<StopMarkerController> getStopMarkerControllerProvider;

    /**
     * Declared here but assigned inside the first initialize statement, as an argument expression.
     */
    private Provider<AppComponent> getDataProvider;

    /**
     * The three modules are passed straight to initialize and never stored, so later changes on
     * the Builder cannot reach this component.
     */
    private PlayerComponentImpl(ActivityServicesModule playerModule, PlayerApiModule playerApiModule, PlayerModule exoPlayerControllerModule, CastDevicePopupFactory castDialogModule, ExApplicationComponent exApplicationComponent) {
      this.playerComponentImpl = this;
      this.exApplicationComponent = exApplicationComponent;
      this.castDialogModule = castDialogModule;
      // This must run in the constructor. Before it, every provider field is null, and
      // bindActivity would fail on the first get().
      initialize(playerModule, playerApiModule, exoPlayerControllerModule, castDialogModule, exApplicationComponent);
    }

    /**
     * The popup is not cached here. Each call asks OverlayFactory again and re-reads the cast
     * manager and translator, and a null from either getter throws NullPointerException.
     */
    private CastDevicePopup getCastDialogPresenter() {
      return OverlayFactory.provideOverlay(castDialogModule, dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getCastManager()), WindowManagerFactory.provideWindowManager(castDialogModule), dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getTranslator()));
    }

    private void initialize(final ActivityServicesModule playerModule,
        final PlayerApiModule playerApiModule, final PlayerModule exoPlayerControllerModule,
        final CastDevicePopupFactory castDialogModule, final ExApplicationComponent exApplicationComponent) {
      // getDataProvider is assigned inside the argument, so it exists before
      // LoggingInterceptorFactory captures it. Moving that assignment below this call would hand
      // the factory null.
      this.provideLoggingInterceptorProvider = dagger.internal.DoubleCheck.provider(LoggingInterceptorFactory.create(playerModule, getDataProvider = new DataProvider(exApplicationComponent)));
      this.getUserAgentInterceptorProvider = new UserAgentInterceptorProvider(exApplicationComponent);
      this.getTokenInterceptorProvider = new TokenInterceptorProvider(exApplicationComponent);
      // Two forwarding providers are created inline here. The shared-prefs one is reused later by
      // the repository, player controller and locale factories, and the flavor one by the view
      // model, so all of these must come after this statement.
      this.provideTVAPIBaseUrlProvider = FlavorKeyFactory.create(playerModule, getFlavorConstantsProvider = new FlavorConstantsProvider(exApplicationComponent), getSharedPrefsProvider = new SharedPrefsProvider(exApplicationComponent));
      // Must follow the three interceptor assignments and the base URL assignment above, since
      // create captures those fields as they are at this moment.
      this.providesPlayerApiProvider = dagger.internal.DoubleCheck.provider(PlayerApiFactory.create(playerApiModule, provideLoggingInterceptorProvider, getUserAgentInterceptorProvider, getTokenInterceptorProvider, provideTVAPIBaseUrlProvider));
      // Depends on the memoized PlayerApi provider, so a repository's first get() also triggers
      // the PlayerApi's first construction if nothing has done so yet.
      this.providesPlayerTransactionProvider = dagger.internal.DoubleCheck.provider(PlayerTransactionFactory.create(playerApiModule, providesPlayerApiProvider, getSharedPrefsProvider));
      this.getMsqBouquetControllerProvider = new MsqBouquetControllerProvider(exApplicationComponent);
      this.getScopeProvider = new ScopeProvider(exApplicationComponent);
      this.getPlaybackStatisticsProvider = new PlaybackStatisticsProvider(exApplicationComponent);
      this.getPlayerStatisticsControllerProvider = new PlayerStatisticsControllerProvider(exApplicationComponent);
      this.getAssetCuePointsProvider = new AssetCuePointsProvider(exApplicationComponent);
      this.getDebugViewAdapterProvider = new DebugViewAdapterProvider(exApplicationComponent);
      this.getConnectivityManagerProvider = new ConnectivityManagerProvider(exApplicationComponent);
      // The bandwidth meter, renderers factory, track controller, load control and collector
      // providers are all assigned before the ExoPlayer factory that takes them. The meter also
      // goes to the player controller.
      this.getNorvatorBandwidthMeterProvider = new NorvatorBandwidthMeterProvider(exApplicationComponent);
      this.getRenderersFactoryProvider = new RenderersFactoryProvider(exApplicationComponent);
      this.getTrackSelectionControllerProvider = new TrackSelectionControllerProvider(exApplicationComponent);
      // Takes the track selection controller provider created just above; swapping the two
      // statements would capture null.
      this.provideTrackProvider = dagger.internal.DoubleCheck.provider(ExoTrackFactory.create(exoPlayerControllerModule, getTrackSelectionControllerProvider));
      this.getLoadControlProvider = new LoadControlProvider(exApplicationComponent);
      this.getCollectorProvider = new CollectorProvider(exApplicationComponent);
      // The mutable flow must exist first, because the read-only flow on the next statement and
      // the view model both take this provider.
      this.provideMutableMediaUrlProvider = dagger.internal.DoubleCheck.provider(AssetMediaUrlFlowFactory.create(playerModule));
      // Built from the same memoized provider the view model uses. The player therefore reads the
      // flow that the view model receives, within one component.
      this.provideMediaUrlProvider = dagger.internal.DoubleCheck.provider(AssetMediaUrlSharedFlowFactory.create(playerModule, provideMutableMediaUrlProvider));
      this.getStopMarkerControllerProvider = new StopMarkerControllerProvider(exApplicationComponent);
      // Every input here is assigned earlier in initialize. The result is one ExoPlayer per
      // component, no matter how often get() is called.
      this.provideExoPlayerProvider = dagger.internal.DoubleCheck.provider(ExoPlayerFactory.create(exoPlayerControllerModule, getNorvatorBandwidthMeterProvider, getRenderersFactoryProvider, provideTrackProvider, getLoadControlProvider, getCollectorProvider, provideMediaUrlProvider));
      // Receives the memoized ExoPlayer and track holder along with eleven forwarding providers,
      // so it must come after all of them. Shared prefs and scope come from the inline and earlier
      // assignments.
      this.providePlayerControllerProvider = dagger.internal.DoubleCheck.provider(PlayerControllerFactory.create(exoPlayerControllerModule, provideExoPlayerProvider, getNorvatorBandwidthMeterProvider, getStopMarkerControllerProvider, getMsqBouquetControllerProvider, getScopeProvider, getAssetCuePointsProvider, getPlayerStatisticsControllerProvider, getPlaybackStatisticsProvider, getSharedPrefsProvider, getDebugViewAdapterProvider, getConnectivityManagerProvider, provideTrackProvider));
      this.getBookmarkManagerProvider = new BookmarkManagerProvider(exApplicationComponent);
      this.getAssetDataCollectorProvider = new AssetDataCollectorProvider(exApplicationComponent);
      this.getNorvaRenCheckerProvider = new NorvaRenCheckerProvider(exApplicationComponent);
      this.getDevicesListTransactionProvider = new DevicesListTransactionProvider(exApplicationComponent);
      this.getLogOutUseCaseProvider = new LogOutUseCaseProvider(exApplicationComponent);
      this.getFingerprintControllerProvider = new FingerprintControllerProvider(exApplicationComponent);
      this.getFavouritesManagerProvider = new FavouritesManagerProvider(exApplicationComponent);
      this.getPermissionManagerProvider = new PermissionManagerProvider(exApplicationComponent);
      this.getMediaParametersFactoryProvider = new MediaParametersFactoryProvider(exApplicationComponent);
      this.getLiveThumbnailsAndAssetLabelsMapperProvider = new LiveThumbnailsAndAssetLabelsMapperProvider(exApplicationComponent);
      this.getHeartbeatTokenUseCaseProvider = new HeartbeatTokenUseCaseProvider(exApplicationComponent);
      this.getNetworkReceiverProvider = new NetworkReceiverProvider(exApplicationComponent);
      this.getProvisionRepositoryProvider = new ProvisionRepositoryProvider(exApplicationComponent);
      this.getPipCloseEventProvider = new PipCloseEventProvider(exApplicationComponent);
      // The locale flow is memoized and built from the shared-prefs provider created inline
      // earlier.
      this.providePlayerAppLocaleProvider = dagger.internal.DoubleCheck.provider(PreferredLocaleFlowFactory.create(playerModule, getSharedPrefsProvider));
      this.getCastDeviceRepositoryProvider = new CastDeviceRepositoryProvider(exApplicationComponent);
      this.isProcessResumedFlowProvider = new ProcessResumedFlowProvider(exApplicationComponent);
      this.getAppStateEventProvider = new AppStateEventProvider(exApplicationComponent);
      // One PlayerViewModel per component. Its twenty-three inputs are all assigned above,
      // including the mutable media URL provider and the locale flow provider.
      this.onlinePlayerViewModelProvider = dagger.internal.DoubleCheck.provider(PlayerViewModelFactory.create(providesPlayerTransactionProvider, getConnectivityManagerProvider, getBookmarkManagerProvider, getAssetDataCollectorProvider, getNorvaRenCheckerProvider, getDevicesListTransactionProvider, getLogOutUseCaseProvider, getFingerprintControllerProvider, getFlavorConstantsProvider, getFavouritesManagerProvider, getPermissionManagerProvider, provideMutableMediaUrlProvider, getMediaParametersFactoryProvider, getLiveThumbnailsAndAssetLabelsMapperProvider, getHeartbeatTokenUseCaseProvider, getDebugViewAdapterProvider, getNetworkReceiverProvider, getProvisionRepositoryProvider, getPipCloseEventProvider, providePlayerAppLocaleProvider, getCastDeviceRepositoryProvider, getAppStateEventProvider, isProcessResumedFlowProvider));
      // Created just before its only consumer, the audio manager factory.
      this.getApplicationContextProvider = new ApplicationProvider(exApplicationComponent);
      this.provideAudioManagerProvider = dagger.internal.DoubleCheck.provider(AudioManagerFactory.create(playerModule, getApplicationContextProvider));
      // Shares the memoized repository and the scope provider with the two statements that follow.
      // This one alone also takes the process-resumed flow provider.
      this.provideChangeEpgForChannelWatcherProvider = dagger.internal.DoubleCheck.provider(ChangeEpgForChannelWatcherFactory.create(playerModule, providesPlayerTransactionProvider, getScopeProvider, isProcessResumedFlowProvider));
      this.provideChangeEpgForRestartWatcherProvider = dagger.internal.DoubleCheck.provider(PlaybackTrackerFactory.create(playerModule, providesPlayerTransactionProvider, getScopeProvider));
      // The blackout manager is built through a static factory that takes no module, using the
      // same repository and scope providers as the EPG trackers.
      this.blackoutsManagerProvider = dagger.internal.DoubleCheck.provider(BlackoutManagerFactory.create(providesPlayerTransactionProvider, getScopeProvider));
    }

    /**
     * This returns the same instance it was given, and bindActivity ignores the result.
     */
    @CanIgnoreReturnValue
    private PlayerActivity injectPlayerActivity(PlayerActivity instance) {
      // Memoized providers return one instance per component. Binding two PlayerActivity instances
      // to the same component gives both the same controller, view model and audio manager.
      PlayerActivityMembersInjector.injectPlayerController(instance, providePlayerControllerProvider.get());
      PlayerActivityMembersInjector.injectPlayerViewModel(instance, onlinePlayerViewModelProvider.get());
      // If a later checkNotNullFromComponent call throws, the fields already set on the activity
      // stay set.
      PlayerActivityMembersInjector.injectAudioManager(instance, provideAudioManagerProvider.get());
      // The translator, mirror objects, shared prefs, logout event and debug adapter are read
      // straight from ExApplicationComponent on each injection, not through a field held here.
      PlayerActivityMembersInjector.injectTranslator(instance, dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getTranslator()));
      // Both EPG trackers are memoized, so repeated bindings reuse the trackers created on the
      // first binding.
      PlayerActivityMembersInjector.injectChangeEpgWatcher(instance, provideChangeEpgForChannelWatcherProvider.get());
      PlayerActivityMembersInjector.injectRestartEpgUpdater(instance, provideChangeEpgForRestartWatcherProvider.get());
      // The mirror handler and mirror player are fetched directly from ExApplicationComponent, as
      // the comment above explains; each throws on null.
      PlayerActivityMembersInjector.injectMirrorHandler(instance, dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getMirrorHandler()));
      PlayerActivityMembersInjector.injectMirrorPlayer(instance, dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getMirrorPlayer()));
      // This uses the same ExApplicationComponent getter as SharedPrefsProvider, so the activity and the
      // player controller get whatever getSharedPrefs() returns at each call.
      PlayerActivityMembersInjector.injectSharedPrefs(instance, dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getSharedPrefs()));
      PlayerActivityMembersInjector.injectLogOutEvent(instance, dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getLogOutEvent()));
      // The blackout manager is memoized, unlike the cast popup injected next, which
      // getCastDialogPresenter builds again on every injection.
      PlayerActivityMembersInjector.injectBlackoutsManager(instance, blackoutsManagerProvider.get());
      PlayerActivityMembersInjector.injectCastDialog(instance, getCastDialogPresenter());
      // This uses the same getter as DebugViewAdapterProvider, which the controller and view model
      // receive, so all three get whatever getDebugViewAdapter() returns at each call.
      PlayerActivityMembersInjector.injectDebugAdapter(instance, dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getDebugViewAdapter()));
      return instance;
    }

    @Override
    public void bindActivity(PlayerActivity activity) {
      // This is the only path into injectPlayerActivity; all field injection for PlayerActivity
      // goes through here.
      injectPlayerActivity(activity);
    }

    /**
     * The nested providers below hold only ExApplicationComponent. Each get() calls the matching
     * ExApplicationComponent getter again, so whether the same object comes back is decided by ExApplicationComponent.
     */
    private static final class ApplicationProvider implements Provider<Application> {
      private final ExApplicationComponent exApplicationComponent;

      ApplicationProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public Application get() {
        // checkNotNullFromComponent throws NullPointerException when the getter returns null. This
        // applies to every forwarding provider below.
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getApplicationContext());
      }
    }

    /**
     * Used by both the view model and the channel EPG watcher.
     */
    private static final class ProcessResumedFlowProvider implements Provider<BooleanFlowDelegate> {
      private final ExApplicationComponent exApplicationComponent;

      ProcessResumedFlowProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public BooleanFlowDelegate get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.isProcessResumedFlow());
      }
    }

    /**
     * Consumed only by the view model.
     */
    private static final class AppStateEventProvider implements Provider<AppStateEvent> {
      private final ExApplicationComponent exApplicationComponent;

      AppStateEventProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AppStateEvent get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getAppStateEvent());
      }
    }

    /**
     * Consumed only by the view model.
     */
    private static final class CastDeviceRepositoryProvider implements Provider<CastViewRepository> {
      private final ExApplicationComponent exApplicationComponent;

      CastDeviceRepositoryProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public CastViewRepository get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getCastDeviceRepository());
      }
    }

    /**
     * Consumed only by the view model.
     */
    private static final class PipCloseEventProvider implements Provider<CurrentAssetFlowDelegate> {
      private final ExApplicationComponent exApplicationComponent;

      PipCloseEventProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public CurrentAssetFlowDelegate get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getPipCloseEvent());
      }
    }

    /**
     * Consumed only by the view model.
     */
    private static final class ProvisionRepositoryProvider implements Provider<ConsentManager> {
      private final ExApplicationComponent exApplicationComponent;

      ProvisionRepositoryProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public ConsentManager get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getProvisionRepository());
      }
    }

    /**
     * Consumed only by the view model.
     */
    private static final class NetworkReceiverProvider implements Provider<NetworkReceiver> {
      private final ExApplicationComponent exApplicationComponent;

      NetworkReceiverProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public NetworkReceiver get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getNetworkReceiver());
      }
    }

    /**
     * Consumed only by the view model.
     */
    private static final class HeartbeatTokenUseCaseProvider implements Provider<HeartbeatController> {
      private final ExApplicationComponent exApplicationComponent;

      HeartbeatTokenUseCaseProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public HeartbeatController get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getHeartbeatTokenUseCase());
      }
    }

    /**
     * Consumed only by the view model.
     */
    private static final class LiveThumbnailsAndAssetLabelsMapperProvider implements Provider<AssetLabelEnricher> {
      private final ExApplicationComponent exApplicationComponent;

      LiveThumbnailsAndAssetLabelsMapperProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AssetLabelEnricher get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getLiveThumbnailsAndAssetLabelsMapper());
      }
    }

    /**
     * Consumed only by the view model.
     */
    private static final class MediaParametersFactoryProvider implements Provider<MediaParametersFactory> {
      private final ExApplicationComponent exApplicationComponent;

      MediaParametersFactoryProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public MediaParametersFactory get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getMediaParametersFactory());
      }
    }

    /**
     * Consumed only by the view model.
     */
    private static final class PermissionManagerProvider implements Provider<PermissionChecker> {
      private final ExApplicationComponent exApplicationComponent;

      PermissionManagerProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public PermissionChecker get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getPermissionManager());
      }
    }

    /**
     * Consumed only by the view model.
     */
    private static final class FavouritesManagerProvider implements Provider<FavouritesRepository> {
      private final ExApplicationComponent exApplicationComponent;

      FavouritesManagerProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public FavouritesRepository get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getFavouritesManager());
      }
    }

    /**
     * Consumed only by the view model.
     */
    private static final class FingerprintControllerProvider implements Provider<FingerprintChecker> {
      private final ExApplicationComponent exApplicationComponent;

      FingerprintControllerProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public FingerprintChecker get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getFingerprintController());
      }
    }

    /**
     * Consumed only by the view model; the activity's logout event comes from a separate getter.
     */
    private static final class LogOutUseCaseProvider implements Provider<LogoutHandler> {
      private final ExApplicationComponent exApplicationComponent;

      LogOutUseCaseProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public LogoutHandler get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getLogOutUseCase());
      }
    }

    /**
     * Consumed only by the view model.
     */
    private static final class DevicesListTransactionProvider implements Provider<DeviceRepository> {
      private final ExApplicationComponent exApplicationComponent;

      DevicesListTransactionProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public DeviceRepository get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getDevicesListTransaction());
      }
    }

    /**
     * Consumed only by the view model.
     */
    private static final class NorvaRenCheckerProvider implements Provider<ParentalControlChecker> {
      private final ExApplicationComponent exApplicationComponent;

      NorvaRenCheckerProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public ParentalControlChecker get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getNorvaRenChecker());
      }
    }

    /**
     * Consumed only by the view model.
     */
    private static final class AssetDataCollectorProvider implements Provider<PlaybackAssetResolver> {
      private final ExApplicationComponent exApplicationComponent;

      AssetDataCollectorProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public PlaybackAssetResolver get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getAssetDataCollector());
      }
    }

    /**
     * Consumed only by the view model.
     */
    private static final class BookmarkManagerProvider implements Provider<BookmarkManager> {
      private final ExApplicationComponent exApplicationComponent;

      BookmarkManagerProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public BookmarkManager get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getBookmarkManager());
      }
    }

    /**
     * Read by the base URL factory and by the view model; neither copy is memoized here.
     */
    private static final class FlavorConstantsProvider implements Provider<FeatureConfig> {
      private final ExApplicationComponent exApplicationComponent;

      FlavorConstantsProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public FeatureConfig get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getFlavorConstants());
      }
    }

    /**
     * Passed only to PlayerApiFactory, whose result is memoized per component.
     */
    private static final class TokenInterceptorProvider implements Provider<BackoffAuthInterceptor> {
      private final ExApplicationComponent exApplicationComponent;

      TokenInterceptorProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public BackoffAuthInterceptor get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getTokenInterceptor());
      }
    }

    /**
     * Passed only to PlayerApiFactory, whose result is memoized per component.
     */
    private static final class UserAgentInterceptorProvider implements Provider<UserAgentInterceptor> {
      private final ExApplicationComponent exApplicationComponent;

      UserAgentInterceptorProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public UserAgentInterceptor get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getUserAgentInterceptor());
      }
    }

    /**
     * This is the only input of the logging interceptor factory, apart from the module.
     */
    private static final class DataProvider implements Provider<AppComponent> {
      private final ExApplicationComponent exApplicationComponent;

      DataProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AppComponent get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getData());
      }
    }

    /**
     * Both the player controller and the view model take this; each gets whatever
     * getConnectivityManager() returns.
     */
    private static final class ConnectivityManagerProvider implements Provider<ConnectivityManager> {
      private final ExApplicationComponent exApplicationComponent;

      ConnectivityManagerProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public ConnectivityManager get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getConnectivityManager());
      }
    }

    /**
     * Shared by the player controller and the view model; the activity reads the same getter
     * directly.
     */
    private static final class DebugViewAdapterProvider implements Provider<DebugInfoAdapter> {
      private final ExApplicationComponent exApplicationComponent;

      DebugViewAdapterProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public DebugInfoAdapter get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getDebugViewAdapter());
      }
    }

    /**
     * Feeds four factories: base URL, repository, player controller and locale flow. The activity
     * also reads getSharedPrefs() directly.
     */
    private static final class SharedPrefsProvider implements Provider<UserPreferences> {
      private final ExApplicationComponent exApplicationComponent;

      SharedPrefsProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public UserPreferences get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getSharedPrefs());
      }
    }

    /**
     * Passed only to the player controller factory.
     */
    private static final class PlaybackStatisticsProvider implements Provider<PlayerStatsTracker> {
      private final ExApplicationComponent exApplicationComponent;

      PlaybackStatisticsProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public PlayerStatsTracker get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getPlaybackStatistics());
      }
    }

    /**
     * Passed only to the player controller factory.
     */
    private static final class PlayerStatisticsControllerProvider implements Provider<QosTracker> {
      private final ExApplicationComponent exApplicationComponent;

      PlayerStatisticsControllerProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public QosTracker get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getPlayerStatisticsController());
      }
    }

    /**
     * Passed only to the player controller factory.
     */
    private static final class AssetCuePointsProvider implements Provider<AssetCuePoints> {
      private final ExApplicationComponent exApplicationComponent;

      AssetCuePointsProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AssetCuePoints get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getAssetCuePoints());
      }
    }

    /**
     * The player controller, both EPG trackers and the blackout manager all take this provider.
     * Each get() asks ExApplicationComponent for the scope again.
     */
    private static final class ScopeProvider implements Provider<CoroutineScope> {
      private final ExApplicationComponent exApplicationComponent;

      ScopeProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public CoroutineScope get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getScope());
      }
    }

    /**
     * Passed only to the player controller factory.
     */
    private static final class MsqBouquetControllerProvider implements Provider<BouquetNotifier> {
      private final ExApplicationComponent exApplicationComponent;

      MsqBouquetControllerProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public BouquetNotifier get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getMsqBouquetController());
      }
    }

    /**
     * Passed only to the player controller factory.
     */
    private static final class StopMarkerControllerProvider implements Provider<StopMarkerController> {
      private final ExApplicationComponent exApplicationComponent;

      StopMarkerControllerProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public StopMarkerController get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getStopMarkerController());
      }
    }

    /**
     * Passed only to the ExoPlayer factory.
     */
    private static final class CollectorProvider implements Provider<AnalyticsCollector> {
      private final ExApplicationComponent exApplicationComponent;

      CollectorProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public AnalyticsCollector get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getCollector());
      }
    }

    /**
     * Passed only to the ExoPlayer factory.
     */
    private static final class LoadControlProvider implements Provider<LoadControl> {
      private final ExApplicationComponent exApplicationComponent;

      LoadControlProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public LoadControl get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getLoadControl());
      }
    }

    /**
     * Read only through the memoized track holder factory.
     */
    private static final class TrackSelectionControllerProvider implements Provider<TrackSelectionManager> {
      private final ExApplicationComponent exApplicationComponent;

      TrackSelectionControllerProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public TrackSelectionManager get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getTrackSelectionController());
      }
    }

    /**
     * Passed only to the ExoPlayer factory.
     */
    private static final class RenderersFactoryProvider implements Provider<DefaultRenderersFactory> {
      private final ExApplicationComponent exApplicationComponent;

      RenderersFactoryProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public DefaultRenderersFactory get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getRenderersFactory());
      }
    }

    /**
     * Both the ExoPlayer and the player controller take this. Since it is not memoized here,
     * whether they share one meter depends on getNorvatorBandwidthMeter().
     */
    private static final class NorvatorBandwidthMeterProvider implements Provider<NorvatorBandwidthMeter> {
      private final ExApplicationComponent exApplicationComponent;

      NorvatorBandwidthMeterProvider(ExApplicationComponent exApplicationComponent) {
        this.exApplicationComponent = exApplicationComponent;
      }

      @Override
      public NorvatorBandwidthMeter get() {
        return dagger.internal.Preconditions.checkNotNullFromComponent(exApplicationComponent.getNorvatorBandwidthMeter());
      }
    }
  }
}
