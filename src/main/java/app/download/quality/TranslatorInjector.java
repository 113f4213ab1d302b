package app.download.quality;

import app.di3.TranslationService;

import javax.inject.Provider;

/**
 * Static helper that writes a value straight into a field of the given fragment.
 */
public final class TranslatorInjector {
  private Provider<TranslationService> translatorProvider;

  /**
   * Injects the translator into the given {@link DownloadQualityFragment} instance.
   */
  public static void injectTranslator(DownloadQualityFragment instance,
                                      TranslationService translator) {
    instance.translator = translator;
  }
}
