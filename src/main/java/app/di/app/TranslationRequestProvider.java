package app.di.app;

import gd.a_2;
import app.di.prefs.TranslationApiSource;
import app.tvapi.TranslationApi;
import xb.e_2;

/**
 * Supplies TranslationApi from the TranslationApiSource built by TranslationServiceProvider.
 */
public final class TranslationRequestProvider implements a_2<TranslationApi> {
  private final NetworkModule module;

  private final a_2<TranslationApiSource> translationRequestProvider;

  public TranslationRequestProvider(NetworkModule module,
      a_2<TranslationApiSource> translationRequestProvider) {
    this.module = module;
    this.translationRequestProvider = translationRequestProvider;
  }

  @Override
  public TranslationApi get() {
    return provideTranslationRequest(module, translationRequestProvider.get());
  }

  public static TranslationRequestProvider create(NetworkModule module,
      a_2<TranslationApiSource> translationRequestProvider) {
    return new TranslationRequestProvider(module, translationRequestProvider);
  }

  /**
   * This calls the module's provideTranslationService, not provideTranslationRequest. Follow the
   * types: TranslationApiSource in, TranslationApi out.
   */
  public static TranslationApi provideTranslationRequest(NetworkModule module,
      TranslationApiSource translationRequest) {
    return e_2.e(module.provideTranslationService(translationRequest));
  }
}
