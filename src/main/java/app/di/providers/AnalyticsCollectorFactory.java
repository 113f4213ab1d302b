package app.di.providers;

import com.google.android.exoplayer2.analytics.AnalyticsCollector;

import gd.a_2;

import xb.e_2;

/**
 * Supplies the ExoPlayer AnalyticsCollector. It needs nothing beyond the module, and each get()
 * calls createAnalyticsCollector again.
 */
public final class AnalyticsCollectorFactory implements a_2<AnalyticsCollector> {
  private final ExoPlayerComponentsModule module;

  public AnalyticsCollectorFactory(ExoPlayerComponentsModule module) {
    this.module = module;
  }

  @Override
  public AnalyticsCollector get() {
    return provideAnalyticsCollector(module);
  }

  public static AnalyticsCollectorFactory create(ExoPlayerComponentsModule module) {
    return new AnalyticsCollectorFactory(module);
  }

  public static AnalyticsCollector provideAnalyticsCollector(ExoPlayerComponentsModule instance) {
    return e_2.e(instance.createAnalyticsCollector());
  }
}
