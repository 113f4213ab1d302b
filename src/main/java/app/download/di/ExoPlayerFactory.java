/*
 * Assembles an ExoPlayer for injection from seven resolved inputs: the Application, a
 * DefaultRenderersFactory, a DefaultTrackSelector, a NorvatorBandwidthMeter, a
 * CacheDataSource.Factory, a LoadControl and an AnalyticsCollector. get() resolves every provider
 * in that order on each call and hands the values to provideExoPlayer. That method forwards them
 * to DownloadModule.provideExoPlayer and rejects a null result. The class has no static create
 * method, so it is built only through its constructor, and its fields are not final.
 */
package app.download.di;

import android.app.Application;

import app.download2.NorvatorBandwidthMeter;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class ExoPlayerFactory implements Provider {
  private Provider<Application> applicationProvider;

  private Provider<DefaultRenderersFactory> renderersFactoryProvider;

  private Provider<DefaultTrackSelector> defaultTrackSelectorProvider;

  private Provider<NorvatorBandwidthMeter> bandwidthMeterProvider;

  /**
   * Provider of the CacheDataSource.Factory passed to the module as its fifth argument;
   * CacheDataSourceFactory yields values of this type.
   */
  private Provider<CacheDataSource.Factory> readOnlyDataSourceFactoryProvider;

  private Provider<LoadControl> loadControlProvider;

  private Provider<AnalyticsCollector> analyticsCollectorProvider;

  private DownloadModule module;

  public ExoPlayerFactory(DownloadModule module, Provider<Application> applicationProvider,
      Provider<DefaultRenderersFactory> renderersFactoryProvider,
      Provider<DefaultTrackSelector> defaultTrackSelectorProvider,
      Provider<NorvatorBandwidthMeter> bandwidthMeterProvider,
      Provider<CacheDataSource.Factory> readOnlyDataSourceFactoryProvider,
      Provider<LoadControl> loadControlProvider, Provider<AnalyticsCollector> analyticsCollectorProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.renderersFactoryProvider = renderersFactoryProvider;
    this.defaultTrackSelectorProvider = defaultTrackSelectorProvider;
    this.bandwidthMeterProvider = bandwidthMeterProvider;
    this.readOnlyDataSourceFactoryProvider = readOnlyDataSourceFactoryProvider;
    this.loadControlProvider = loadControlProvider;
    this.analyticsCollectorProvider = analyticsCollectorProvider;
  }

  /**
   * The player is not stored here, so each call goes back to the module with freshly resolved
   * inputs. A provider that throws stops the ones after it in the argument list.
   */
  @Override
  public ExoPlayer get() {
    return provideExoPlayer(module, applicationProvider.get(), renderersFactoryProvider.get(), defaultTrackSelectorProvider.get(), bandwidthMeterProvider.get(), readOnlyDataSourceFactoryProvider.get(), loadControlProvider.get(), analyticsCollectorProvider.get());
  }

  public static ExoPlayer provideExoPlayer(DownloadModule module, Application app,
      DefaultRenderersFactory renderersFactory, DefaultTrackSelector defaultTrackSelector,
      NorvatorBandwidthMeter bandwidthMeter, CacheDataSource.Factory readOnlyDataSourceFactory,
      LoadControl loadControl, AnalyticsCollector analyticsCollector) {
    // A null player from the module becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideExoPlayer(app, renderersFactory, defaultTrackSelector, bandwidthMeter, readOnlyDataSourceFactory, loadControl, analyticsCollector));
  }
}
