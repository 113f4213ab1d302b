/*
 * Supplies UserPreferences, which many other factories in this package take as input, by calling
 * AppModule.provideSharedPrefs with the Application and a FeatureConfig. Each get() resolves both
 * providers and goes through the static provideSharedPreferences. That method throws
 * NullPointerException if the module returns null.
 */
package app.di3;

import android.app.Application;

import app.config.FeatureConfig;
import app.prefs2.UserPreferences;

public final class SharedPreferencesFactory implements javax.inject.Provider<UserPreferences> {
    private final AppModule module;

    private final javax.inject.Provider<Application> applicationProvider;

    /**
     * Yields the FeatureConfig that is passed on as the flavorConstants argument; both names refer
     * to the same value.
     */
    private final javax.inject.Provider<FeatureConfig> flavorConstantsKtProvider;

    public SharedPreferencesFactory(AppModule module,
            javax.inject.Provider<Application> applicationProvider,
            javax.inject.Provider<FeatureConfig> flavorConstantsKtProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.flavorConstantsKtProvider = flavorConstantsKtProvider;
    }

    public static SharedPreferencesFactory create(AppModule module,
            javax.inject.Provider<Application> applicationProvider,
            javax.inject.Provider<FeatureConfig> flavorConstantsKtProvider) {
        return new SharedPreferencesFactory(module, applicationProvider, flavorConstantsKtProvider);
    }

    public static UserPreferences provideSharedPreferences(AppModule instance,
            Application application, FeatureConfig flavorConstants) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSharedPrefs(application, flavorConstants));
    }

    @Override
    public UserPreferences get() {
        // Application is resolved before FeatureConfig, matching the parameter order of
        // provideSharedPrefs.
        return provideSharedPreferences(module, applicationProvider.get(), flavorConstantsKtProvider.get());
    }
}
