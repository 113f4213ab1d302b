/*
 * Sets the translator field of an AudioTextTrackSelectionView through the static injectTranslator,
 * which assigns the given TranslationService directly and replaces any earlier value.
 */
package app.di.player2;

import app.di3.TranslationService;
import app.norvator.tv.norvator.player.ui.mediatracks.AudioTextTrackSelectionView;

import javax.inject.Provider;

public final class AudioTextTrackMembersInjector {
    private Provider<TranslationService> translatorProvider;

    public static void injectTranslator(AudioTextTrackSelectionView instance,
        TranslationService translator) {
        instance.translator = translator;
    }
}
