/*
 * Supplies a Boolean computed by ExoPlayerComponentsModule.isFlavorFeatureEnabled from a
 * FeatureConfig.
 */
package app.di.providers;

import app.config.FeatureConfig;

import javax.inject.Provider;

public final class FlavorBooleanFactory implements Provider<Boolean> {
  private final ExoPlayerComponentsModule module;
  private final Provider<FeatureConfig> flavorConstantsProvider;

  public FlavorBooleanFactory(ExoPlayerComponentsModule module, Provider<FeatureConfig> flavorConstantsProvider) {
    this.module = module;
    this.flavorConstantsProvider = flavorConstantsProvider;
  }

  public static FlavorBooleanFactory create(ExoPlayerComponentsModule module, Provider<FeatureConfig> flavorConstantsProvider) {
    return new FlavorBooleanFactory(module, flavorConstantsProvider);
  }

  /**
   * Unlike the other providers here this has no null check, because the module returns a primitive
   * boolean, which cannot be null.
   */
  public static boolean provideFlavorBoolean(ExoPlayerComponentsModule instance, FeatureConfig flavorConstants) {
    return instance.isFlavorFeatureEnabled(flavorConstants);
  }

  @Override
  public Boolean get() {
    // The boolean result is autoboxed into a Boolean to satisfy Provider<Boolean>.
    return provideFlavorBoolean(module, flavorConstantsProvider.get());
  }
}
