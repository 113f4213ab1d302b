package app.di.providers;

import app.download2.NorvatorBandwidthMeter;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * Supplies the NorvatorBandwidthMeter from createBandwidthMeter. The module is asked again on every
 * get(), and nothing is kept here.
 */
public final class AppConfigFactory implements Provider<NorvatorBandwidthMeter> {
  private final ExoPlayerComponentsModule module;

  public AppConfigFactory(ExoPlayerComponentsModule module) {
    this.module = module;
  }

  @Override
  public NorvatorBandwidthMeter get() {
    return provideAppConfig(module);
  }

  public static AppConfigFactory create(ExoPlayerComponentsModule module) {
    return new AppConfigFactory(module);
  }

  public static NorvatorBandwidthMeter provideAppConfig(ExoPlayerComponentsModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.createBandwidthMeter());
  }
}
