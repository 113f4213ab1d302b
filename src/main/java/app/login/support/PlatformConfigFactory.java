package app.login.support;

import app.base2.AuthPlatformResolver;

import app.di.prefs.DeviceInfo2;

import app.config.FeatureConfig;

import app.prefs2.DpConfigModel;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

/**
 * Builds DeviceInfoProvider objects from six providers. Unlike the module-based factories, this
 * one calls the DeviceInfoProvider constructor directly.
 */
public final class PlatformConfigFactory implements Provider<DeviceInfoProvider> {
    private final Provider<UserPreferences> sharedPrefsProvider;
    private final Provider<DpConfigModel> dpConfigModelProvider;
    private final Provider<DeviceInfo2> requestsHelperProvider;
    private final Provider<AuthPlatformResolver> platformProvider;
    private final Provider<FeatureConfig> flavorConstantsProvider;
    /**
     * The device name is an injected String. Which value arrives is fixed by the provider bound to
     * this factory, not by anything here.
     */
    private final Provider<String> devicePrettyNameProvider;

    /**
     * This class creates a factory for the DeviceInfoProvider.
     * It provides the necessary providers for the DeviceInfoProvider.
     *
     * @param sharedPrefsProvider      The provider for the UserPreferences.
     * @param dpConfigModelProvider    The provider for the DpConfigModel.
     * @param requestsHelperProvider   The provider for the DeviceInfo2.
     * @param platformProvider         The provider for the AuthPlatformResolver.
     * @param flavorConstantsProvider  The provider for the FeatureConfig.
     * @param devicePrettyNameProvider The provider for the Device Pretty Name.
     */
    public PlatformConfigFactory(
            Provider<UserPreferences> sharedPrefsProvider,
            Provider<DpConfigModel> dpConfigModelProvider,
            Provider<DeviceInfo2> requestsHelperProvider,
            Provider<AuthPlatformResolver> platformProvider,
            Provider<FeatureConfig> flavorConstantsProvider,
            Provider<String> devicePrettyNameProvider) {
        // Fields are final and assigned once, and nothing is checked for null. A null provider
        // surfaces as a NullPointerException on the first get().
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.dpConfigModelProvider = dpConfigModelProvider;
        this.requestsHelperProvider = requestsHelperProvider;
        this.platformProvider = platformProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.devicePrettyNameProvider = devicePrettyNameProvider;
    }

    /**
     * This function creates a factory for the DeviceInfoProvider class.
     * @param sharedPrefsProvider The provider for UserPreferences.
     * @param dpConfigModelProvider The provider for DpConfigModel.
     * @param requestsHelperProvider The provider for DeviceInfo2.
     * @param platformProvider The provider for AuthPlatformResolver.
     * @param flavorConstantsProvider The provider for FeatureConfig.
     * @param devicePrettyNameProvider The provider for Device Pretty Name.
     * @return The PlatformConfigFactory instance.
     */
    public static PlatformConfigFactory create(
            Provider<UserPreferences> sharedPrefsProvider,
            Provider<DpConfigModel> dpConfigModelProvider,
            Provider<DeviceInfo2> requestsHelperProvider,
            Provider<AuthPlatformResolver> platformProvider,
            Provider<FeatureConfig> flavorConstantsProvider,
            Provider<String> devicePrettyNameProvider) {
        return new PlatformConfigFactory(
                sharedPrefsProvider,
                dpConfigModelProvider,
                requestsHelperProvider,
                platformProvider,
                flavorConstantsProvider,
                devicePrettyNameProvider);
    }

    /**
     * This function creates a new DeviceInfoProvider instance.
     * @param sharedPrefs The UserPreferences instance.
     * @param dpConfigModel The DpConfigModel instance.
     * @param requestsHelper The DeviceInfo2 instance.
     * @param platform The AuthPlatformResolver instance.
     * @param flavorConstants The FeatureConfig instance.
     * @param devicePrettyName The Device Pretty Name.
     * @return The DeviceInfoProvider instance.
     */
    public static DeviceInfoProvider providePlatformConfig(
            UserPreferences sharedPrefs,
            DpConfigModel dpConfigModel,
            DeviceInfo2 requestsHelper,
            AuthPlatformResolver platform,
            FeatureConfig flavorConstants,
            String devicePrettyName) {
        // The new expression means each call returns a distinct DeviceInfoProvider.
        return new DeviceInfoProvider(
                sharedPrefs,
                dpConfigModel,
                requestsHelper,
                platform,
                flavorConstants,
                devicePrettyName);
    }

    /**
     * Every call asks all six providers again, left to right. A value changed in any of them, such
     * as the device name, reaches the next instance built.
     */
    @Override
    public DeviceInfoProvider get() {
        return providePlatformConfig(
                sharedPrefsProvider.get(),
                dpConfigModelProvider.get(),
                requestsHelperProvider.get(),
                platformProvider.get(),
                flavorConstantsProvider.get(),
                devicePrettyNameProvider.get());
    }
}
