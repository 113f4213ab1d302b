/*
 * Builds the PlayerController by passing twelve resolved dependencies to
 * PlayerModule.createPlaybackController. Several inputs have types that sibling factories produce:
 * the ExoPlayer (ExoPlayerFactory, SimpleExoPlayerFactory), the TrackSelectionHolder
 * (ExoTrackFactory) and the QosTracker (StatisticControllerFactory). When those factories back the
 * providers, one get() here also triggers their module calls. The constructor only stores
 * providers; get() resolves them in the order the fields are declared, and the static provide
 * method rejects a null controller with a NullPointerException.
 */
package app.di.providers;

import android.net.ConnectivityManager;

import app.norvator.tv.norvator.model.tvapi.AssetCuePoints;
import app.norvator.tv.norvator.playback.exo2.TrackSelectionHolder;

import app.download2.NorvatorBandwidthMeter;

import com.google.android.exoplayer2.ExoPlayer;

import app.controllers.BouquetNotifier;

import kotlinx.coroutines.CoroutineScope;

import app.player.countdown.StopMarkerController;

import app.util3.DebugInfoAdapter;

import javax.inject.Provider;

import app.player2.PlayerController;

import dagger.internal.Preconditions;

import app.prefs2.UserPreferences;

import app.player3.PlayerStatsTracker;
import app.player3.QosTracker;

public final class PlayerControllerFactory implements Provider<PlayerController> {
  private final PlayerModule module;
  /**
   * Two providers in this package produce this ExoPlayer type; which one feeds this field is
   * decided by whatever constructs this factory.
   */
  private final Provider<ExoPlayer> playerProvider;
  /**
   * ExoPlayerFactory also takes this bandwidth meter type, so the player and the controller share
   * one meter only if this provider returns the same instance to both.
   */
  private final Provider<NorvatorBandwidthMeter> bandwidthMeterProvider;
  private final Provider<StopMarkerController> stopMarkerControllerProvider;
  /**
   * Its value reaches the module as the bouquetController argument.
   */
  private final Provider<BouquetNotifier> msqBouquetControllerProvider;
  private final Provider<CoroutineScope> scopeProvider;
  /**
   * AssetCuePoints is resolved at get() time like every other dependency, so the controller
   * receives whatever the provider returns at that moment.
   */
  private final Provider<AssetCuePoints> assetCuePointsProvider;
  /**
   * DefaultTrackSelectorFactory also consumes the QosTracker type, so the selector and the
   * controller can both hold a tracker from the statistics module.
   */
  private final Provider<QosTracker> statsControllerProvider;
  private final Provider<PlayerStatsTracker> playbackStatisticsProvider;
  private final Provider<UserPreferences> sharedPrefsProvider;
  private final Provider<DebugInfoAdapter> debugViewAdapterProvider;
  private final Provider<ConnectivityManager> connectivityManagerProvider;
  /**
   * The track selection holder comes last, both here and in the call to createPlaybackController.
   */
  private final Provider<TrackSelectionHolder> trackProvider;

  /**
   * Only stores the thirteen references (the module and twelve providers). No provider is called
   * and no argument is null-checked at this point.
   */
  public PlayerControllerFactory(PlayerModule module, Provider<ExoPlayer> playerProvider, 
                                 Provider<NorvatorBandwidthMeter> bandwidthMeterProvider,
                                 Provider<StopMarkerController> stopMarkerControllerProvider,
                                 Provider<BouquetNotifier> msqBouquetControllerProvider,
                                 Provider<CoroutineScope> scopeProvider,
                                 Provider<AssetCuePoints> assetCuePointsProvider,
                                 Provider<QosTracker> statsControllerProvider,
                                 Provider<PlayerStatsTracker> playbackStatisticsProvider,
                                 Provider<UserPreferences> sharedPrefsProvider,
                                 Provider<DebugInfoAdapter> debugViewAdapterProvider,
                                 Provider<ConnectivityManager> connectivityManagerProvider,
                                 Provider<TrackSelectionHolder> trackProvider) {
    this.module = module;
    this.playerProvider = playerProvider;
    this.bandwidthMeterProvider = bandwidthMeterProvider;
    this.stopMarkerControllerProvider = stopMarkerControllerProvider;
    this.msqBouquetControllerProvider = msqBouquetControllerProvider;
    this.scopeProvider = scopeProvider;
    this.assetCuePointsProvider = assetCuePointsProvider;
    this.statsControllerProvider = statsControllerProvider;
    this.playbackStatisticsProvider = playbackStatisticsProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.debugViewAdapterProvider = debugViewAdapterProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.trackProvider = trackProvider;
  }

  public static PlayerControllerFactory create(PlayerModule module, Provider<ExoPlayer> playerProvider,
                                               Provider<NorvatorBandwidthMeter> bandwidthMeterProvider,
                                               Provider<StopMarkerController> stopMarkerControllerProvider,
                                               Provider<BouquetNotifier> msqBouquetControllerProvider,
                                               Provider<CoroutineScope> scopeProvider,
                                               Provider<AssetCuePoints> assetCuePointsProvider,
                                               Provider<QosTracker> statsControllerProvider,
                                               Provider<PlayerStatsTracker> playbackStatisticsProvider,
                                               Provider<UserPreferences> sharedPrefsProvider,
                                               Provider<DebugInfoAdapter> debugViewAdapterProvider,
                                               Provider<ConnectivityManager> connectivityManagerProvider,
                                               Provider<TrackSelectionHolder> trackProvider) {
    return new PlayerControllerFactory(module, playerProvider, bandwidthMeterProvider, stopMarkerControllerProvider,
                                       msqBouquetControllerProvider, scopeProvider, assetCuePointsProvider,
                                       statsControllerProvider, playbackStatisticsProvider, sharedPrefsProvider,
                                       debugViewAdapterProvider, connectivityManagerProvider, trackProvider);
  }

  /**
   * Arguments are forwarded position by position to createPlaybackController. Adding a dependency
   * therefore means changing the fields, both constructors, this signature and get() together.
   */
  public static PlayerController providePlayerController(PlayerModule instance, ExoPlayer player,
                                                         NorvatorBandwidthMeter bandwidthMeter,
                                                         StopMarkerController stopMarkerController,
                                                         BouquetNotifier bouquetController,
                                                         CoroutineScope scope,
                                                         AssetCuePoints assetCuePoints,
                                                         QosTracker statsController,
                                                         PlayerStatsTracker playbackStatistics,
                                                         UserPreferences sharedPrefs,
                                                         DebugInfoAdapter debugInfoAdapter,
                                                         ConnectivityManager connectivityManager,
                                                         TrackSelectionHolder track) {
    // The only check is on the returned controller; a null argument passes straight through to the
    // module.
    return Preconditions.checkNotNull(instance.createPlaybackController(player, bandwidthMeter, stopMarkerController,
                                                               bouquetController, scope, assetCuePoints,
                                                               statsController, playbackStatistics, sharedPrefs,
                                                               debugInfoAdapter, connectivityManager, track));
  }

  @Override
  public PlayerController get() {
    // All twelve providers are queried here in field order. If one throws, the providers after it
    // are never called and the module is not reached.
    return providePlayerController(module, playerProvider.get(), bandwidthMeterProvider.get(),
                                   stopMarkerControllerProvider.get(), msqBouquetControllerProvider.get(),
                                   scopeProvider.get(), assetCuePointsProvider.get(), statsControllerProvider.get(),
                                   playbackStatisticsProvider.get(), sharedPrefsProvider.get(),
                                   debugViewAdapterProvider.get(), connectivityManagerProvider.get(),
                                   trackProvider.get());
  }
}
