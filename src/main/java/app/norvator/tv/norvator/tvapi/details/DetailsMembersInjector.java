/*
 * Static setters write five dependencies directly into fields of a DetailsAdapter. Each call
 * overwrites exactly one field and reads no other field, so the setters can run in any order. The
 * adapter's fields must be visible to this package for the assignments to compile.
 */
package app.norvator.tv.norvator.tvapi.details;

import app.config.FeatureConfig;

import app.di3.TranslationService;

import app.prefs2.UserPreferences;

import app.series.SeriesLabelProvider;

import java.util.Locale;

import kotlinx.coroutines.flow.StateFlow;

/**
 * Sets the injected dependencies on a {@link DetailsAdapter}.
 */
public final class DetailsMembersInjector {

    private javax.inject.Provider<TranslationService> translatorProvider;
    private javax.inject.Provider<FeatureConfig> flavorConstantsProvider;
    private javax.inject.Provider<UserPreferences> sharedPrefsProvider;
    private javax.inject.Provider<SeriesLabelProvider> seriesVodSubtitleProvider;
    private javax.inject.Provider<StateFlow<Locale>> preferredLocaleProvider;

    public static void injectTranslator(DetailsAdapter instance, TranslationService translator) {
        instance.translator = translator;
    }

    public static void injectFlavorConstants(DetailsAdapter instance, FeatureConfig flavorConstants) {
        instance.flavorConstants = flavorConstants;
    }

    public static void injectSharedPrefs(DetailsAdapter instance, UserPreferences sharedPrefs) {
        instance.sharedPrefs = sharedPrefs;
    }

    /**
     * Receives the SeriesLabelProvider object itself, not a javax.inject.Provider wrapper, and
     * stores it unchanged in the adapter field of the same name.
     */
    public static void injectSeriesVodSubtitle(DetailsAdapter instance, SeriesLabelProvider seriesVodSubtitleProvider) {
        instance.seriesVodSubtitleProvider = seriesVodSubtitleProvider;
    }

    /**
     * Hands over the flow reference, so the adapter observes later locale changes without being
     * injected again.
     */
    public static void injectPreferredLocale(DetailsAdapter instance, StateFlow<Locale> preferredLocale) {
        instance.preferredLocale = preferredLocale;
    }

}
