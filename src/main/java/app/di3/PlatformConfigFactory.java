/*
 * Supplies DeviceInfo2 by resolving UserPreferences, FeatureConfig, the Android Application and a
 * DpConfigModel, then passing them to AppModule.provideRequestsHelper. get() resolves all four
 * providers on every call and forwards them through the static providePlatformConfig. That method
 * throws NullPointerException rather than return a null DeviceInfo2.
 */
package app.di3;

import android.app.Application;

import app.config.FeatureConfig;
import app.di.prefs.DeviceInfo2;
import app.prefs2.DpConfigModel;
import app.prefs2.UserPreferences;

public final class PlatformConfigFactory implements javax.inject.Provider<DeviceInfo2> {
    private final AppModule module;

    private final javax.inject.Provider<UserPreferences> sharedPrefsProvider;

    private final javax.inject.Provider<FeatureConfig> flavorConstantsProvider;

    private final javax.inject.Provider<Application> applicationProvider;

    /**
     * DpConfigModel is the type that VersionInfoFactory builds from an int version code.
     */
    private final javax.inject.Provider<DpConfigModel> configModelProvider;

    public PlatformConfigFactory(AppModule module, javax.inject.Provider<UserPreferences> sharedPrefsProvider,
            javax.inject.Provider<FeatureConfig> flavorConstantsProvider,
            javax.inject.Provider<Application> applicationProvider,
            javax.inject.Provider<DpConfigModel> configModelProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.applicationProvider = applicationProvider;
        this.configModelProvider = configModelProvider;
    }

    public static PlatformConfigFactory create(AppModule module,
            javax.inject.Provider<UserPreferences> sharedPrefsProvider,
            javax.inject.Provider<FeatureConfig> flavorConstantsProvider,
            javax.inject.Provider<Application> applicationProvider,
            javax.inject.Provider<DpConfigModel> configModelProvider) {
        return new PlatformConfigFactory(module, sharedPrefsProvider, flavorConstantsProvider, applicationProvider, configModelProvider);
    }

    /**
     * Static, so a caller holding the four dependencies can get a DeviceInfo2 without building a
     * factory; the module method it calls is named provideRequestsHelper, so search AppModule
     * under that name.
     */
    public static DeviceInfo2 providePlatformConfig(AppModule instance,
            UserPreferences sharedPrefs, FeatureConfig flavorConstants, Application application,
            DpConfigModel configModel) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideRequestsHelper(sharedPrefs, flavorConstants, application, configModel));
    }

    @Override
    public DeviceInfo2 get() {
        // Providers are resolved left to right, so the Application provider is only asked after
        // UserPreferences and FeatureConfig have been obtained.
        return providePlatformConfig(module, sharedPrefsProvider.get(), flavorConstantsProvider.get(), applicationProvider.get(), configModelProvider.get());
    }
}
