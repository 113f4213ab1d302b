/*
 * Writes a given TranslationService straight into the translator field of an existing
 * AccountFragment2.
 */
package account;

import app.di3.TranslationService;

import javax.inject.Provider;

public final class TranslatorInjector {
  private Provider<TranslationService> translatorProvider;

  public static void injectTranslator(AccountFragment2 accountFragment2,
      TranslationService translator) {
    accountFragment2.translator = translator;
  }
}
