/*
 * Injects a TranslationService into a ScannerInformationActivity by writing its translator field
 * directly.
 */
package app.pairing.injection;

import app.norvator.tv.norvator.login.qr.ScannerInformationActivity;

import javax.inject.Provider;

import app.di3.TranslationService;

public final class ScannerTranslatorInjector {
  private Provider<TranslationService> translatorProvider;
  /**
   * Assigns the given translator to the field, even if it is null; a null instance throws
   * NullPointerException.
   */
  public static void injectTranslator(ScannerInformationActivity instance,
      TranslationService translator) {
    instance.translator = translator;
  }
}
