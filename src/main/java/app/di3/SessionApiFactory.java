/*
 * Supplies SettingsRepository by handing UserPreferences, a RestApiFactory and a Gson instance to
 * AppModule.provideSettingsManager. get() resolves the three providers in that order and passes
 * them through the static provideSessionApi, which adds the null check on the result.
 */
package app.di3;

import app.di.prefs.RestApiFactory;
import app.prefs2.UserPreferences;
import s0.SettingsRepository;

import com.google.gson.Gson;

public final class SessionApiFactory implements javax.inject.Provider<SettingsRepository> {
    private final AppModule module;

    private final javax.inject.Provider<UserPreferences> sharedPrefsProvider;

    private final javax.inject.Provider<RestApiFactory> webRequestProvider;

    /**
     * The Gson instance comes from its own provider, so the repository uses the serializer
     * settings of that binding, not a default Gson created here.
     */
    private final javax.inject.Provider<Gson> gsonProvider;

    public SessionApiFactory(AppModule module,
            javax.inject.Provider<UserPreferences> sharedPrefsProvider,
            javax.inject.Provider<RestApiFactory> webRequestProvider, javax.inject.Provider<Gson> gsonProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.webRequestProvider = webRequestProvider;
        this.gsonProvider = gsonProvider;
    }

    public static SessionApiFactory create(AppModule module,
            javax.inject.Provider<UserPreferences> sharedPrefsProvider,
            javax.inject.Provider<RestApiFactory> webRequestProvider, javax.inject.Provider<Gson> gsonProvider) {
        return new SessionApiFactory(module, sharedPrefsProvider, webRequestProvider, gsonProvider);
    }

    /**
     * The module method this calls is provideSettingsManager, so trace the binding by that name or
     * by the SettingsRepository return type.
     */
    public static SettingsRepository provideSessionApi(AppModule instance,
            UserPreferences sharedPrefs, RestApiFactory webRequest, Gson gson) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideSettingsManager(sharedPrefs, webRequest, gson));
    }

    @Override
    public SettingsRepository get() {
        return provideSessionApi(module, sharedPrefsProvider.get(), webRequestProvider.get(), gsonProvider.get());
    }
}
