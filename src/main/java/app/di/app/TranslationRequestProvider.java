/*
 * Supplies a TranslationApi by passing a TranslationApiSource to
 * NetworkModule.provideTranslationService. get() reads the source from its provider on each call.
 * TranslationServiceProvider's get() produces that TranslationApiSource type, so the two providers
 * can be chained. The static provideTranslationRequest wraps the module call and throws
 * NullPointerException on a null result.
 */
package app.di.app;

import javax.inject.Provider;
import app.di.prefs.TranslationApiSource;
import app.tvapi.TranslationApi;
import dagger.internal.Preconditions;

public final class TranslationRequestProvider implements Provider<TranslationApi> {
  private final NetworkModule module;

  private final Provider<TranslationApiSource> translationRequestProvider;

  public TranslationRequestProvider(NetworkModule module,
      Provider<TranslationApiSource> translationRequestProvider) {
    this.module = module;
    this.translationRequestProvider = translationRequestProvider;
  }

  @Override
  public TranslationApi get() {
    return provideTranslationRequest(module, translationRequestProvider.get());
  }

  public static TranslationRequestProvider create(NetworkModule module,
      Provider<TranslationApiSource> translationRequestProvider) {
    return new TranslationRequestProvider(module, translationRequestProvider);
  }

  public static TranslationApi provideTranslationRequest(NetworkModule module,
      TranslationApiSource translationRequest) {
    return Preconditions.checkNotNullFromProvides(module.provideTranslationService(translationRequest));
  }
}
