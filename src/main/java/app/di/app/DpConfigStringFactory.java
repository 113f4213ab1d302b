/*
 * Supplies a String that NetworkModule.buildUserAgent computes from a DpConfigModel and a
 * FeatureConfig. get() resolves both providers on each call and delegates to the static
 * provideDpConfigString, so the string is recomputed every time rather than cached in this class.
 */
package app.di.app;

import app.config.FeatureConfig;
import app.prefs2.DpConfigModel;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class DpConfigStringFactory implements Provider<String>
{
    /**
     * Held as a plain instance, not a Provider, because the string comes from a method called on
     * this module object.
     */
    private final NetworkModule module;
    private final Provider<DpConfigModel> dpConfigModelProvider;
    private final Provider<FeatureConfig> flavorConstantsProvider;

    public DpConfigStringFactory(NetworkModule module,
        Provider<DpConfigModel> dpConfigModelProvider,
        Provider<FeatureConfig> flavorConstantsProvider)
    {
        this.module = module;
        this.dpConfigModelProvider = dpConfigModelProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
    }

    public static DpConfigStringFactory create(NetworkModule module,
        Provider<DpConfigModel> dpConfigModelProvider,
        Provider<FeatureConfig> flavorConstantsProvider)
    {
        return new DpConfigStringFactory(module, dpConfigModelProvider, flavorConstantsProvider);
    }

    public static String provideDpConfigString(NetworkModule instance,
        DpConfigModel dpConfigModel, FeatureConfig flavorConstants)
    {
        // A null from buildUserAgent becomes a NullPointerException here, so consumers of this
        // binding never receive null.
        return Preconditions.checkNotNull(instance.buildUserAgent(dpConfigModel, flavorConstants));
    }

    @Override
    public String get()
    {
        return provideDpConfigString(module, dpConfigModelProvider.get(), flavorConstantsProvider.get());
    }
}
