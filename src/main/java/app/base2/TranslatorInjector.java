/*
 * Assigns the translation service straight to a FilterView's translator field, replacing any
 * earlier value.
 */
package app.base2;

import app.di3.TranslationService;

import javax.inject.Provider;

public final class TranslatorInjector {
  private Provider<TranslationService> translatorProvider;

  public static void injectTranslator(FilterView instance,
      TranslationService translator) {
    instance.translator = translator;
  }
}
