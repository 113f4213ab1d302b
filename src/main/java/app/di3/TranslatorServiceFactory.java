/*
 * Supplies TvApi by combining a RestApiFactory, UserPreferences and a TranslationService through
 * AppModule.provideUserApi. Only the providers are stored at construction. get() resolves all
 * three each time and forwards them via the static provideTranslatorService, which rejects a null
 * TvApi with NullPointerException.
 */
package app.di3;

import app.di.prefs.RestApiFactory;
import app.prefs2.UserPreferences;
import app.tvapi.TvApi;

public final class TranslatorServiceFactory implements javax.inject.Provider<TvApi> {
    private final AppModule module;

    private final javax.inject.Provider<RestApiFactory> webRequestProvider;

    private final javax.inject.Provider<UserPreferences> sharedPrefsProvider;

    /**
     * TranslationService is used without an import, so it resolves to a type in app.di3 itself.
     */
    private final javax.inject.Provider<TranslationService> translatorProvider;

    public TranslatorServiceFactory(AppModule module,
            javax.inject.Provider<RestApiFactory> webRequestProvider,
            javax.inject.Provider<UserPreferences> sharedPrefsProvider,
            javax.inject.Provider<TranslationService> translatorProvider) {
        this.module = module;
        this.webRequestProvider = webRequestProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.translatorProvider = translatorProvider;
    }

    public static TranslatorServiceFactory create(AppModule module,
            javax.inject.Provider<RestApiFactory> webRequestProvider,
            javax.inject.Provider<UserPreferences> sharedPrefsProvider,
            javax.inject.Provider<TranslationService> translatorProvider) {
        return new TranslatorServiceFactory(module, webRequestProvider, sharedPrefsProvider, translatorProvider);
    }

    /**
     * The module method called is provideUserApi, so look for the binding in AppModule under that
     * name rather than under provideTranslatorService.
     */
    public static TvApi provideTranslatorService(AppModule instance,
            RestApiFactory webRequest, UserPreferences sharedPrefs,
            TranslationService translator) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideUserApi(webRequest, sharedPrefs, translator));
    }

    @Override
    public TvApi get() {
        return provideTranslatorService(module, webRequestProvider.get(), sharedPrefsProvider.get(), translatorProvider.get());
    }
}
