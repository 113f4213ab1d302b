package app.di3;

import app.prefs2.UserPreferences;

public final class ServiceSecretFactory implements gd.a_2<String> {
    private final AppModule module;

    private final gd.a_2<UserPreferences> spProvider;

    public ServiceSecretFactory(AppModule module, gd.a_2<UserPreferences> spProvider) {
        this.module = module;
        this.spProvider = spProvider;
    }

    public static ServiceSecretFactory create(AppModule module,
            gd.a_2<UserPreferences> spProvider) {
        return new ServiceSecretFactory(module, spProvider);
    }

    /**
     * The secret comes from the stored session id and is read on every get(). The token in
     * ServiceTokenFactory uses the account id.
     */
    public static String provideServiceSecret(AppModule instance, UserPreferences sharedPrefs) {
        return xb.e_2.e(instance.getStoredSessionId(sharedPrefs));
    }

    @Override
    public String get() {
        return provideServiceSecret(module, spProvider.get());
    }
}
