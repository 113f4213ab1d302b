package account;

import app.di3.TranslationService;

import gd.a_2;

public final class TranslatorInjector {
  private a_2<TranslationService> translatorProvider;

  /**
   * Overwrites accountFragment2.translator directly, and null is stored as given.
   */
  public static void injectTranslator(AccountFragment2 accountFragment2,
      TranslationService translator) {
    accountFragment2.translator = translator;
  }
}
