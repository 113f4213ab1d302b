package app.di3;

import app.di.prefs.RestApiFactory;
import app.prefs2.UserPreferences;
import s0.SettingsRepository;

import com.google.gson.Gson;

/**
 * This produces SettingsRepository through AppModule.provideSettingsManager, even though the class
 * name does not match the type it yields.
 */
public final class SessionApiFactory implements gd.a_2<SettingsRepository> {
    private final AppModule module;

    private final gd.a_2<UserPreferences> sharedPrefsProvider;

    private final gd.a_2<RestApiFactory> webRequestProvider;

    private final gd.a_2<Gson> gsonProvider;

    public SessionApiFactory(AppModule module,
            gd.a_2<UserPreferences> sharedPrefsProvider,
            gd.a_2<RestApiFactory> webRequestProvider, gd.a_2<Gson> gsonProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.webRequestProvider = webRequestProvider;
        this.gsonProvider = gsonProvider;
    }

    public static SessionApiFactory create(AppModule module,
            gd.a_2<UserPreferences> sharedPrefsProvider,
            gd.a_2<RestApiFactory> webRequestProvider, gd.a_2<Gson> gsonProvider) {
        return new SessionApiFactory(module, sharedPrefsProvider, webRequestProvider, gsonProvider);
    }

    public static SettingsRepository provideSessionApi(AppModule instance,
            UserPreferences sharedPrefs, RestApiFactory webRequest, Gson gson) {
        return xb.e_2.e(instance.provideSettingsManager(sharedPrefs, webRequest, gson));
    }

    /**
     * Each call asks all three providers again and builds through the module. Repeated calls
     * return whatever provideSettingsManager gives each time, not a kept instance.
     */
    @Override
    public SettingsRepository get() {
        return provideSessionApi(module, sharedPrefsProvider.get(), webRequestProvider.get(), gsonProvider.get());
    }
}
