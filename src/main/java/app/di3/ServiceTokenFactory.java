/*
 * Supplies a String from AppModule.provideUserId, passing it the UserPreferences obtained from
 * spProvider on each get(). It has the same shape as ServiceSecretFactory but calls a different
 * module method. provideServiceToken turns a null result into a NullPointerException.
 */
package app.di3;

import app.prefs2.UserPreferences;

public final class ServiceTokenFactory implements javax.inject.Provider<String> {
    private final AppModule module;

    private final javax.inject.Provider<UserPreferences> spProvider;

    public ServiceTokenFactory(AppModule module, javax.inject.Provider<UserPreferences> spProvider) {
        this.module = module;
        this.spProvider = spProvider;
    }

    public static ServiceTokenFactory create(AppModule module,
            javax.inject.Provider<UserPreferences> spProvider) {
        return new ServiceTokenFactory(module, spProvider);
    }

    public static String provideServiceToken(AppModule instance, UserPreferences sharedPrefs) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideUserId(sharedPrefs));
    }

    @Override
    public String get() {
        return provideServiceToken(module, spProvider.get());
    }
}
