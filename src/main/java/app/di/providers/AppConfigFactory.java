package app.di.providers;

import bandwidth.PlayerBandwidthMeter;

import gd.a_2;

import xb.e_2;

/**
 * Supplies the PlayerBandwidthMeter from createBandwidthMeter. The module is asked again on every
 * get(), and nothing is kept here.
 */
public final class AppConfigFactory implements a_2<PlayerBandwidthMeter> {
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
    return e_2.e(instance.createBandwidthMeter());
  }
}
