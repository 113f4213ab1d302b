/*
 * Sets a TranslationService directly on a GdprConfigureFragment field, which therefore must stay
 * visible within app.consent.
 */
package app.consent;

import app.di3.TranslationService;
import javax.inject.Provider;

public final class NotificationTranslatorInjector {
  public static void injectTranslator(
      GdprConfigureFragment instance, TranslationService translator) {
    instance.translator = translator;
  }

  private Provider<TranslationService> translatorProvider;
}
