/*
 * Builds SsoMigrationManager objects from five injected dependencies. The factory keeps one
 * Provider per dependency, and each get call asks every provider for a value in constructor order,
 * then hands them to newInstance, which calls the manager's constructor. create is a static
 * shortcut to the constructor, and newInstance can be called directly when the dependencies are
 * already in hand.
 */
package app.login;

import com.google.gson.Gson;

import app.config.FeatureConfig;
import app.login.support.DeviceInfoProvider;
import app.prefs2.UserPreferences;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class FlavorServiceFactory implements Provider {
    private final Provider<FeatureConfig> flavorConstantsProvider;

    private final Provider<UserPreferences> sharedPrefsProvider;

    private final Provider<DeviceInfoProvider> deviceInfoProvider;

    private final Provider<OkHttpClient> okHttpClientProvider;

    private final Provider<Gson> gsonProvider;

    public FlavorServiceFactory(Provider<FeatureConfig> flavorConstantsProvider, Provider<UserPreferences> sharedPrefsProvider, Provider<DeviceInfoProvider> deviceInfoProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.deviceInfoProvider = deviceInfoProvider;
        this.okHttpClientProvider = okHttpClientProvider;
        this.gsonProvider = gsonProvider;
    }

    @Override
    public SsoMigrationManager get() {
        // A new SsoMigrationManager is built on every call; whether the dependencies themselves
        // are shared depends on what each provider returns.
        return newInstance(flavorConstantsProvider.get(), sharedPrefsProvider.get(), deviceInfoProvider.get(), okHttpClientProvider.get(), gsonProvider.get());
    }

    public static FlavorServiceFactory create(Provider<FeatureConfig> flavorConstantsProvider, Provider<UserPreferences> sharedPrefsProvider, Provider<DeviceInfoProvider> deviceInfoProvider, Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider) {
        return new FlavorServiceFactory(flavorConstantsProvider, sharedPrefsProvider, deviceInfoProvider, okHttpClientProvider, gsonProvider);
    }

    public static SsoMigrationManager newInstance(FeatureConfig flavorConstants, UserPreferences sharedPrefs, DeviceInfoProvider deviceInfoProvider, OkHttpClient okHttpClient, Gson gson) {
        // Arguments keep the same order as the manager's constructor, so both sides must change
        // together.
        return new SsoMigrationManager(flavorConstants, sharedPrefs, deviceInfoProvider, okHttpClient, gson);
    }
}
