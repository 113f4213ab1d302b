/*
 * Supplies an AnalyticsCollector by calling createAnalyticsCollector on the held
 * ExoPlayerComponentsModule. Each get() asks the module again, and the result passes through
 * Preconditions.checkNotNullFromProvides, which throws NullPointerException if the module returns
 * null.
 */
package app.di.providers;

import com.google.android.exoplayer2.analytics.AnalyticsCollector;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class AnalyticsCollectorFactory implements Provider<AnalyticsCollector> {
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
    return Preconditions.checkNotNullFromProvides(instance.createAnalyticsCollector());
  }
}
