package app.base2;

import app.di3.TranslationService;

import gd.a_2;

/**
 * Sets FilterView.translator directly. A later call replaces the earlier value.
 */
public final class TranslatorInjector {
  private a_2<TranslationService> translatorProvider;

  public static void injectTranslator(FilterView instance,
      TranslationService translator) {
    instance.translator = translator;
  }
}
