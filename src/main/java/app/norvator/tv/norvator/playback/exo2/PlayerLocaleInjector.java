package app.norvator.tv.norvator.playback.exo2;

import java.util.Locale;

import app.di3.TranslationService;

import kotlinx.coroutines.flow.m0_2;

/**
 * Sets the translator and the preferred locale flow on a {@link TrackNameFormatter}.
 */
public final class PlayerLocaleInjector {

    private javax.inject.Provider<TranslationService> translatorProvider;
    private javax.inject.Provider<m0_2<Locale>> prefferedLocaleProvider;

    /**
     * The field is written directly with no null check, so whatever is passed, null included, is
     * what the formatter later reads.
     */
    public static void injectTranslator(TrackNameFormatter instance, TranslationService translator) {
        instance.translator = translator;
    }

    public static void injectPreferredLocale(TrackNameFormatter instance, m0_2<Locale> preferredLocale) {
        instance.preferredLocale = preferredLocale;
    }

}
