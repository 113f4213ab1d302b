/*
 * A static helper stores a given TranslationService in a LanguageDialogFragment's translator
 * field, replacing any earlier value.
 */
package app.translation;

import javax.inject.Provider;

import app.di3.TranslationService;

public final class TranslatorInjector {
   private Provider<TranslationService> translatorProvider;
   public static void injectTranslator(LanguageDialogFragment instance, TranslationService translator) {
      instance.translator = translator;
   }


}
