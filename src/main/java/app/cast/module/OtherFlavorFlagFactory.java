/*
 * Supplies a Boolean from CastControllerModule.isCastFlavorWithOption for the FeatureConfig from
 * the injected provider. It has the same shape as FlavorFlagFactory but calls a different module
 * method, so the two flags are separate bindings.
 */
package app.cast.module;

import app.config.FeatureConfig;

import javax.inject.Provider;

public final class OtherFlavorFlagFactory implements Provider<Boolean> {
    private final CastControllerModule module;

    private final Provider<FeatureConfig> flavorConstantsKtProvider;

    public OtherFlavorFlagFactory(CastControllerModule module, Provider<FeatureConfig> flavorConstantsKtProvider) {
        this.module = module;
        this.flavorConstantsKtProvider = flavorConstantsKtProvider;
    }

    public static OtherFlavorFlagFactory create(CastControllerModule module, Provider<FeatureConfig> flavorConstantsKtProvider) {
        return new OtherFlavorFlagFactory(module, flavorConstantsKtProvider);
    }

    /**
     * Returns a primitive with no null check; get() boxes it and fetches the config again on every
     * call.
     */
    public static boolean provideOtherFlavorFlag(CastControllerModule instance,
                                                 FeatureConfig flavorConstants) {
        return instance.isCastFlavorWithOption(flavorConstants);
    }

    @Override
    public Boolean get() {
        return provideOtherFlavorFlag(module, flavorConstantsKtProvider.get());
    }
}
