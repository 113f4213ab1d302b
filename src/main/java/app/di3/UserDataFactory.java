/*
 * Supplies UserDataProvider by passing UserPreferences, FeatureConfig and a DpConfigModel to
 * AppModule.provideUserDataProvider. The same three types, plus the Application, are the inputs of
 * PlatformConfigFactory. get() resolves each provider on every call and goes through the static
 * provideUserData for the null check.
 */
package app.di3;

import app.config.FeatureConfig;
import app.prefs2.DpConfigModel;
import app.prefs2.UserPreferences;
import app.norvator.tv.norvator.model.account.UserDataProvider;

public final class UserDataFactory implements javax.inject.Provider<UserDataProvider> {
    private final AppModule module;

    private final javax.inject.Provider<UserPreferences> sharedPrefsProvider;

    private final javax.inject.Provider<FeatureConfig> flavorConstantsProvider;

    /**
     * DpConfigModel is the type that VersionInfoFactory builds from an int version code.
     */
    private final javax.inject.Provider<DpConfigModel> configModelProvider;

    public UserDataFactory(AppModule module, javax.inject.Provider<UserPreferences> sharedPrefsProvider,
            javax.inject.Provider<FeatureConfig> flavorConstantsProvider,
            javax.inject.Provider<DpConfigModel> configModelProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.configModelProvider = configModelProvider;
    }

    public static UserDataFactory create(AppModule module,
            javax.inject.Provider<UserPreferences> sharedPrefsProvider,
            javax.inject.Provider<FeatureConfig> flavorConstantsProvider,
            javax.inject.Provider<DpConfigModel> configModelProvider) {
        return new UserDataFactory(module, sharedPrefsProvider, flavorConstantsProvider, configModelProvider);
    }

    public static UserDataProvider provideUserData(AppModule instance, UserPreferences sharedPrefs,
            FeatureConfig flavorConstants, DpConfigModel configModel) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideUserDataProvider(sharedPrefs, flavorConstants, configModel));
    }

    @Override
    public UserDataProvider get() {
        // Resolution order is preferences, then feature config, then config model; if any provider
        // throws, the later ones are not called.
        return provideUserData(module, sharedPrefsProvider.get(), flavorConstantsProvider.get(), configModelProvider.get());
    }
}
