/*
 * Supplies a String that NetworkModule.resolveEndpoint derives from UserPreferences and a
 * FeatureConfig. get() reads both providers on every call and delegates to the static
 * provideSharedPrefsString, so the value is recomputed each time rather than cached in this class.
 */
package app.di.app;

import app.config.FeatureConfig;
import app.prefs2.UserPreferences;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class SharedPrefsStringFactory implements Provider<String>
{
    /**
     * The module itself is held directly, since resolveEndpoint is called on it.
     */
    private final NetworkModule module;
    private final Provider<UserPreferences> sharedPrefsProvider;
    private final Provider<FeatureConfig> flavorConstantsProvider;

    public SharedPrefsStringFactory(NetworkModule module,
        Provider<UserPreferences> sharedPrefsProvider,
        Provider<FeatureConfig> flavorConstantsProvider)
    {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
    }

    public static SharedPrefsStringFactory create(NetworkModule module,
        Provider<UserPreferences> sharedPrefsProvider,
        Provider<FeatureConfig> flavorConstantsProvider)
    {
        return new SharedPrefsStringFactory(module, sharedPrefsProvider, flavorConstantsProvider);
    }

    public static String provideSharedPrefsString(NetworkModule instance,
        UserPreferences sharedPrefs, FeatureConfig flavorConstants)
    {
        // checkNotNull turns a null endpoint into a NullPointerException at provision time instead
        // of passing null on to whatever consumes the string.
        return Preconditions.checkNotNull(instance.resolveEndpoint(sharedPrefs, flavorConstants));
    }

    @Override
    public String get()
    {
        return provideSharedPrefsString(module, sharedPrefsProvider.get(), flavorConstantsProvider.get());
    }
}
