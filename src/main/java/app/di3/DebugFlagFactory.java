/*
 * Supplies a Boolean computed by the module's provideAnalyticsEnabled from the current
 * FeatureConfig.
 */
package app.di3;

import app.config.FeatureConfig;
import javax.inject.Provider;

public final class DebugFlagFactory implements Provider<Boolean> {
  private final AppModule module;

  private final Provider<FeatureConfig> flavorConstantsKtProvider;

  public DebugFlagFactory(AppModule module,
      Provider<FeatureConfig> flavorConstantsKtProvider) {
    this.module = module;
    this.flavorConstantsKtProvider = flavorConstantsKtProvider;
  }

  public static DebugFlagFactory create(AppModule module,
      Provider<FeatureConfig> flavorConstantsKtProvider) {
    return new DebugFlagFactory(module, flavorConstantsKtProvider);
  }

  public static boolean provideDebugFlag(AppModule instance,
      FeatureConfig flavorConstantsKt) {
    // The return type is a primitive boolean, so no null check is needed; get() autoboxes it to
    // Boolean.
    return instance.provideAnalyticsEnabled(flavorConstantsKt);
  }

  @Override
  public Boolean get() {
    // FeatureConfig is fetched on every call, so the flag is recomputed each time get() runs.
    return provideDebugFlag(module, flavorConstantsKtProvider.get());
  }
}
