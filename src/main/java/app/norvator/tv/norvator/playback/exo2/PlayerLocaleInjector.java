/*
 * Static setters assign a translation service and a preferred-locale state flow directly into
 * fields of a TrackNameFormatter, so those fields cannot be private.
 */
package app.norvator.tv.norvator.playback.exo2;

import java.util.Locale;

import app.di3.TranslationService;

import kotlinx.coroutines.flow.StateFlow;

/**
 * Sets the translator and the preferred locale flow on a {@link TrackNameFormatter}.
 */
public final class PlayerLocaleInjector {

    private javax.inject.Provider<TranslationService> translatorProvider;
    private javax.inject.Provider<StateFlow<Locale>> prefferedLocaleProvider;

    public static void injectTranslator(TrackNameFormatter instance, TranslationService translator) {
        instance.translator = translator;
    }

    /**
     * Stores the flow reference, not its current value, so later reads see whatever locale the
     * flow then holds.
     */
    public static void injectPreferredLocale(TrackNameFormatter instance, StateFlow<Locale> preferredLocale) {
        instance.preferredLocale = preferredLocale;
    }

}
