package app.di.providers;

import bandwidth.PlayerBandwidthMeter;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * Supplies the PlayerBandwidthMeter from createBandwidthMeter. The module is asked again on every
 * get(), and nothing is kept here.
 */
public final class AppConfigFactory implements Provider<PlayerBandwidthMeter> {
  private final ExoPlayerComponentsModule module;

  public AppConfigFactory(ExoPlayerComponentsModule module) {
    this.module = module;
  }

  @Override
  public PlayerBandwidthMeter get() {
    return provideAppConfig(module);
  }

  public static AppConfigFactory create(ExoPlayerComponentsModule module) {
    return new AppConfigFactory(module);
  }

  public static PlayerBandwidthMeter provideAppConfig(ExoPlayerComponentsModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.createBandwidthMeter());
  }
}
