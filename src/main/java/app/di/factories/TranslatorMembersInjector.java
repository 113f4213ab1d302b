/*
 * Sets the translator field of a PackageOfferFragment to a TranslationService the caller passes
 * in.
 */
package app.di.factories;

import app.di3.TranslationService;

import javax.inject.Provider;

public final class TranslatorMembersInjector {
  private Provider<TranslationService> translatorProvider;

  public static void injectTranslator(PackageOfferFragment instance,
      TranslationService translator) {
    instance.translator = translator;
  }
}
