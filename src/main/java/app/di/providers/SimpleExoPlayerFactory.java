/*
 * Creates an ExoPlayer by passing the Application plus five player parts to
 * ApplicationPlayerFactory.createExoPlayer: a bandwidth meter, a renderers factory, a
 * DefaultTrackSelector, a load control and an analytics collector. get() resolves all six
 * providers in field order. The static method then rejects a null player with a
 * NullPointerException.
 */
package app.di.providers;

import android.app.Application;

import app.download2.NorvatorBandwidthMeter;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class SimpleExoPlayerFactory implements Provider<ExoPlayer> {
  /**
   * Its createExoPlayer builds the player; it is fixed at construction and used by every get().
   */
  private final ApplicationPlayerFactory module;
  /**
   * The Application is an input here, while ExoPlayerFactory's createPlayer takes none.
   */
  private final Provider<Application> applicationProvider;
  private final Provider<NorvatorBandwidthMeter> bandwidthMeterProvider;
  private final Provider<DefaultRenderersFactory> renderersFactoryProvider;
  /**
   * A plain DefaultTrackSelector, the type DefaultTrackSelectorFactory produces from the
   * Application and a QosTracker.
   */
  private final Provider<DefaultTrackSelector> defaultTrackSelectorProvider;
  private final Provider<LoadControl> loadControlProvider;
  private final Provider<AnalyticsCollector> analyticsCollectorProvider;

  /**
   * Stores references only and calls no provider, so building this factory does not create any of
   * the player parts.
   */
  public SimpleExoPlayerFactory(ApplicationPlayerFactory module, Provider<Application> applicationProvider,
                                Provider<NorvatorBandwidthMeter> bandwidthMeterProvider, 
                                Provider<DefaultRenderersFactory> renderersFactoryProvider,
                                Provider<DefaultTrackSelector> defaultTrackSelectorProvider,
                                Provider<LoadControl> loadControlProvider,
                                Provider<AnalyticsCollector> analyticsCollectorProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.bandwidthMeterProvider = bandwidthMeterProvider;
    this.renderersFactoryProvider = renderersFactoryProvider;
    this.defaultTrackSelectorProvider = defaultTrackSelectorProvider;
    this.loadControlProvider = loadControlProvider;
    this.analyticsCollectorProvider = analyticsCollectorProvider;
  }

  public static SimpleExoPlayerFactory create(ApplicationPlayerFactory module, Provider<Application> applicationProvider,
                                              Provider<NorvatorBandwidthMeter> bandwidthMeterProvider, 
                                              Provider<DefaultRenderersFactory> renderersFactoryProvider,
                                              Provider<DefaultTrackSelector> defaultTrackSelectorProvider,
                                              Provider<LoadControl> loadControlProvider,
                                              Provider<AnalyticsCollector> analyticsCollectorProvider) {
    return new SimpleExoPlayerFactory(module, applicationProvider, bandwidthMeterProvider, renderersFactoryProvider,
                                      defaultTrackSelectorProvider, loadControlProvider, analyticsCollectorProvider);
  }

  /**
   * Can be called directly with parts already built, skipping the providers. The null check still
   * applies to the returned player.
   */
  public static ExoPlayer provideSimpleExoPlayer(ApplicationPlayerFactory instance, Application application,
                                                 NorvatorBandwidthMeter bandwidthMeter,
                                                 DefaultRenderersFactory renderersFactory,
                                                 DefaultTrackSelector trackSelector,
                                                 LoadControl loadControl,
                                                 AnalyticsCollector analyticsCollector) {
    // Arguments reach createExoPlayer in field order, the Application first and the analytics
    // collector last.
    return Preconditions.checkNotNull(instance.createExoPlayer(application, bandwidthMeter, renderersFactory, trackSelector,
                                                       loadControl, analyticsCollector));
  }

  @Override
  public ExoPlayer get() {
    // Nothing here reuses a player between calls; each call reaches all six providers and the
    // module again.
    return provideSimpleExoPlayer(module, applicationProvider.get(), bandwidthMeterProvider.get(),
                                  renderersFactoryProvider.get(), defaultTrackSelectorProvider.get(),
                                  loadControlProvider.get(), analyticsCollectorProvider.get());
  }
}
