/*
 * Supplies a Boolean from CastControllerModule.isCastFlavor, applied to the FeatureConfig from the
 * injected provider and recomputed on every get().
 */
package app.cast.module;

import app.config.FeatureConfig;

import javax.inject.Provider;

public final class FlavorFlagFactory implements Provider<Boolean> {
    private final CastControllerModule module;

    private final Provider<FeatureConfig> flavorConstantsKtProvider;

    public FlavorFlagFactory(CastControllerModule module,
                             Provider<FeatureConfig> flavorConstantsKtProvider) {
        this.module = module;
        this.flavorConstantsKtProvider = flavorConstantsKtProvider;
    }

    public static FlavorFlagFactory create(CastControllerModule module,
                                           Provider<FeatureConfig> flavorConstantsKtProvider) {
        return new FlavorFlagFactory(module, flavorConstantsKtProvider);
    }

    /**
     * Static form that needs no factory instance; get() delegates here, so both give the same
     * result for the same module and config.
     */
    public static boolean provideFlavorFlag(CastControllerModule instance,
                                            FeatureConfig flavorConstants) {
        return instance.isCastFlavor(flavorConstants);
    }

    @Override
    public Boolean get() {
        // The primitive result is autoboxed to Boolean.
        return provideFlavorFlag(module, flavorConstantsKtProvider.get());
    }

}
