/*
 * Assembles an ExoPlayer by handing six resolved dependencies to PlayerModule.createPlayer. The
 * constructor and create only store providers, so no dependency is touched until get(). get()
 * resolves each provider once, in field order, and passes the values to provideExoPlayer. That
 * method rejects a null player with a NullPointerException.
 */
package app.di.providers;

import app.norvator.tv.norvator.model.player.AssetMediaUrl;
import app.norvator.tv.norvator.playback.exo2.TrackSelectionHolder;

import app.download2.NorvatorBandwidthMeter;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;

import javax.inject.Provider;

import kotlinx.coroutines.flow.StateFlow;

import dagger.internal.Preconditions;

/**
 * One of two ExoPlayer providers here. This one uses PlayerModule and takes a TrackSelectionHolder
 * and a StateFlow of AssetMediaUrl. SimpleExoPlayerFactory takes the Application and a
 * DefaultTrackSelector instead.
 */
public final class ExoPlayerFactory implements Provider<ExoPlayer> {
  private final PlayerModule module;
  private final Provider<NorvatorBandwidthMeter> bandwidthMeterProvider;
  private final Provider<DefaultRenderersFactory> renderersFactoryProvider;
  /**
   * ExoTrackFactory in this package produces this TrackSelectionHolder type from a
   * TrackSelectionManager.
   */
  private final Provider<TrackSelectionHolder> trackProvider;
  private final Provider<LoadControl> loadControlProvider;
  private final Provider<AnalyticsCollector> analyticsCollectorProvider;
  /**
   * The provider returns the StateFlow object itself, so what crosses into createPlayer is the
   * flow. The current AssetMediaUrl is not read in this class.
   */
  private final Provider<StateFlow<AssetMediaUrl>> mediaUrlProvider;

  public ExoPlayerFactory(PlayerModule module, Provider<NorvatorBandwidthMeter> bandwidthMeterProvider,
                          Provider<DefaultRenderersFactory> renderersFactoryProvider, 
                          Provider<TrackSelectionHolder> trackProvider,
                          Provider<LoadControl> loadControlProvider,
                          Provider<AnalyticsCollector> analyticsCollectorProvider,
                          Provider<StateFlow<AssetMediaUrl>> mediaUrlProvider) {
    this.module = module;
    this.bandwidthMeterProvider = bandwidthMeterProvider;
    this.renderersFactoryProvider = renderersFactoryProvider;
    this.trackProvider = trackProvider;
    this.loadControlProvider = loadControlProvider;
    this.analyticsCollectorProvider = analyticsCollectorProvider;
    this.mediaUrlProvider = mediaUrlProvider;
  }

  public static ExoPlayerFactory create(PlayerModule module, Provider<NorvatorBandwidthMeter> bandwidthMeterProvider,
                                        Provider<DefaultRenderersFactory> renderersFactoryProvider, 
                                        Provider<TrackSelectionHolder> trackProvider,
                                        Provider<LoadControl> loadControlProvider,
                                        Provider<AnalyticsCollector> analyticsCollectorProvider,
                                        Provider<StateFlow<AssetMediaUrl>> mediaUrlProvider) {
    return new ExoPlayerFactory(module, bandwidthMeterProvider, renderersFactoryProvider, trackProvider, 
                                loadControlProvider, analyticsCollectorProvider, mediaUrlProvider);
  }

  /**
   * Static, so a caller already holding every argument can build a player without providers. It
   * applies the same null check as get().
   */
  public static ExoPlayer provideExoPlayer(PlayerModule instance, NorvatorBandwidthMeter bandwidthMeter,
                                           DefaultRenderersFactory renderersFactory, TrackSelectionHolder track,
                                           LoadControl loadControl, AnalyticsCollector analyticsCollector,
                                           StateFlow<AssetMediaUrl> mediaUrl) {
    return Preconditions.checkNotNull(instance.createPlayer(bandwidthMeter, renderersFactory, track, loadControl, 
                                                   analyticsCollector, mediaUrl));
  }

  @Override
  public ExoPlayer get() {
    // Each call reaches every provider and the module again, so nothing in this class shares one
    // player between callers.
    return provideExoPlayer(module, bandwidthMeterProvider.get(), renderersFactoryProvider.get(), 
                            trackProvider.get(), loadControlProvider.get(), analyticsCollectorProvider.get(),
                            mediaUrlProvider.get());
  }
}
