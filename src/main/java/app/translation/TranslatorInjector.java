package app.translation;

import gd.a_2;

import app.di3.TranslationService;

public final class TranslatorInjector {
   private a_2<TranslationService> translatorProvider;
   /**
    * Writes the fragment's field directly, replacing any earlier value, with no null check on the
    * argument.
    */
   public static void injectTranslator(LanguageDialogFragment instance, TranslationService translator) {
      instance.translator = translator;
   }


}
