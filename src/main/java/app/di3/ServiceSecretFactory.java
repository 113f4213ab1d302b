/*
 * Supplies a String by calling AppModule.provideDeviceId with the UserPreferences from spProvider,
 * resolved on every get(). The static provideServiceSecret makes the call and throws
 * NullPointerException if the module returns null, so a missing value never reaches a String
 * injection point as null.
 */
package app.di3;

import app.prefs2.UserPreferences;

public final class ServiceSecretFactory implements javax.inject.Provider<String> {
    private final AppModule module;

    private final javax.inject.Provider<UserPreferences> spProvider;

    public ServiceSecretFactory(AppModule module, javax.inject.Provider<UserPreferences> spProvider) {
        this.module = module;
        this.spProvider = spProvider;
    }

    public static ServiceSecretFactory create(AppModule module,
            javax.inject.Provider<UserPreferences> spProvider) {
        return new ServiceSecretFactory(module, spProvider);
    }

    public static String provideServiceSecret(AppModule instance, UserPreferences sharedPrefs) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideDeviceId(sharedPrefs));
    }

    @Override
    public String get() {
        return provideServiceSecret(module, spProvider.get());
    }
}
