/*
 * Sets a locale flow and a TranslationService directly on a SuggestionsView, one static method per
 * field, leaving the call order to the caller.
 */
package app.assets.suggestions;

import java.util.Locale;

import app.di3.TranslationService;
import app.norvator.tv.norvator.player.suggestions.SuggestionsView;
import kotlinx.coroutines.flow.StateFlow;

public final class SuggestionsViewInjector {
  public static void injectPreferredLocale(SuggestionsView instance, StateFlow<Locale> preferredLocale) {
    // SuggestionsView lives in another package, so this direct write compiles only while
    // preferredLocale, and likewise translator, stay public.
    instance.preferredLocale = preferredLocale;
  }

  public static void injectTranslator(SuggestionsView instance, TranslationService translator) {
    instance.translator = translator;
  }

  private javax.inject.Provider<StateFlow<Locale>> preferredLocaleProvider;

  private javax.inject.Provider<TranslationService> translatorProvider;
}
