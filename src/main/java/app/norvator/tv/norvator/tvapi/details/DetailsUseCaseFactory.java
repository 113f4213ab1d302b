/*
 * Builds AssetButtonProvider objects for a dependency-injection graph. The constructor, or the
 * static create method, only stores six providers. get() resolves all six and passes the values to
 * newInstance, which calls the AssetButtonProvider constructor. Nothing is resolved until get()
 * runs.
 */
package app.norvator.tv.norvator.tvapi.details;

import android.app.Application;

import app.config.FeatureConfig;

import app.di3.TranslationService;

import app.prefs2.UserPreferences;

import app.rent.dialog.RentFlow;

import java.util.Locale;

import kotlinx.coroutines.flow.StateFlow;

/**
 * Creates {@link AssetButtonProvider} instances from their providers.
 */
public final class DetailsUseCaseFactory implements javax.inject.Provider<AssetButtonProvider> {

    private final javax.inject.Provider<TranslationService> translatorProvider;
    private final javax.inject.Provider<RentFlow> rentManagerProvider;
    private final javax.inject.Provider<FeatureConfig> flavorConstantsProvider;
    private final javax.inject.Provider<UserPreferences> sharedPrefsProvider;
    private final javax.inject.Provider<Application> applicationProvider;
    private final javax.inject.Provider<StateFlow<Locale>> preferredLocaleProvider;

    /**
     * Only stores the providers and calls get() on none of them, so building this factory creates
     * none of the six dependencies.
     */
    public DetailsUseCaseFactory(javax.inject.Provider<TranslationService> translatorProvider, javax.inject.Provider<RentFlow> rentManagerProvider, javax.inject.Provider<FeatureConfig> flavorConstantsProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider, javax.inject.Provider<Application> applicationProvider, javax.inject.Provider<StateFlow<Locale>> preferredLocaleProvider) {
        this.translatorProvider = translatorProvider;
        this.rentManagerProvider = rentManagerProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.applicationProvider = applicationProvider;
        this.preferredLocaleProvider = preferredLocaleProvider;
    }

    @Override
    public AssetButtonProvider get() {
        // Each call resolves the six providers left to right and builds a new AssetButtonProvider.
        // Whether the dependencies are shared between calls depends on how each provider is
        // scoped. An exception from any provider aborts the call before the constructor runs.
        return newInstance(translatorProvider.get(), rentManagerProvider.get(), flavorConstantsProvider.get(), sharedPrefsProvider.get(), applicationProvider.get(), preferredLocaleProvider.get());
    }

    /**
     * Static equivalent of the constructor that takes the same six providers in the same order.
     */
    public static DetailsUseCaseFactory create(javax.inject.Provider<TranslationService> translatorProvider, javax.inject.Provider<RentFlow> rentManagerProvider, javax.inject.Provider<FeatureConfig> flavorConstantsProvider, javax.inject.Provider<UserPreferences> sharedPrefsProvider, javax.inject.Provider<Application> applicationProvider, javax.inject.Provider<StateFlow<Locale>> preferredLocaleProvider) {
        return new DetailsUseCaseFactory(translatorProvider, rentManagerProvider, flavorConstantsProvider, sharedPrefsProvider, applicationProvider, preferredLocaleProvider);
    }

    /**
     * Builds an AssetButtonProvider from values that are already resolved, without any provider.
     * Arguments go to the constructor in this exact order, so any reordering here must mirror that
     * constructor.
     */
    public static AssetButtonProvider newInstance(TranslationService translator, RentFlow rentManager, FeatureConfig flavorConstants, UserPreferences sharedPrefs, Application application, StateFlow<Locale> preferredLocale) {
        return new AssetButtonProvider(translator, rentManager, flavorConstants, sharedPrefs, application, preferredLocale);
    }

}
