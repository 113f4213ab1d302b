/*
 * Creates ProvisionRepository objects from nine collaborators: user preferences, a notification
 * socket, Gson, a JSON merger, a translations loader, the translation service, an analytics
 * tracker, feature config and a mutable locale flow. create wraps nine providers into a factory;
 * get asks each provider for a value and forwards them, in constructor order, to newInstance,
 * which calls the ProvisionRepository constructor. That nine-argument order runs through the
 * constructor, create, newInstance and get, so adding or reordering a dependency means changing
 * all four together.
 */
package app.base2;

import com.google.gson.Gson;

import java.util.Locale;

import app.di3.TranslationService;

import app.prefs2.UserPreferences;

import app.messagequeue.NotificationSocket;

import com.savvasdalkitsis.jsonmerger.JsonMerger;

import app.translations.TranslationsLoader;

import app.analytics.AnalyticsTracker;

import app.config.FeatureConfig;

import kotlinx.coroutines.flow.MutableStateFlow;

import javax.inject.Provider;

public final class TranslationsFactory implements Provider<ProvisionRepository> {
  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<NotificationSocket> messageQueueProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<JsonMerger> jsonMergerProvider;

  private final Provider<TranslationsLoader> translationsUseCaseProvider;

  private final Provider<TranslationService> translatorProvider;

  private final Provider<AnalyticsTracker> appsFlyerManagerProvider;

  private final Provider<FeatureConfig> flavorConstantsProvider;

  /**
   * The flow object returned by this provider is passed through unchanged; whether the repository
   * shares it with other holders depends only on what the provider hands out.
   */
  private final Provider<MutableStateFlow<Locale>> mutableAppLocaleProvider;

  public TranslationsFactory(Provider<UserPreferences> sharedPrefsProvider,
      Provider<NotificationSocket> messageQueueProvider, Provider<Gson> gsonProvider,
      Provider<JsonMerger> jsonMergerProvider,
      Provider<TranslationsLoader> translationsUseCaseProvider,
      Provider<TranslationService> translatorProvider,
      Provider<AnalyticsTracker> appsFlyerManagerProvider,
      Provider<FeatureConfig> flavorConstantsProvider,
      Provider<MutableStateFlow<Locale>> mutableAppLocaleProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.messageQueueProvider = messageQueueProvider;
    this.gsonProvider = gsonProvider;
    this.jsonMergerProvider = jsonMergerProvider;
    this.translationsUseCaseProvider = translationsUseCaseProvider;
    this.translatorProvider = translatorProvider;
    this.appsFlyerManagerProvider = appsFlyerManagerProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.mutableAppLocaleProvider = mutableAppLocaleProvider;
  }

  /**
   * Only stores the providers; none of them is called until get runs.
   */
  public static TranslationsFactory create(Provider<UserPreferences> sharedPrefsProvider,
      Provider<NotificationSocket> messageQueueProvider, Provider<Gson> gsonProvider,
      Provider<JsonMerger> jsonMergerProvider,
      Provider<TranslationsLoader> translationsUseCaseProvider,
      Provider<TranslationService> translatorProvider,
      Provider<AnalyticsTracker> appsFlyerManagerProvider,
      Provider<FeatureConfig> flavorConstantsProvider,
      Provider<MutableStateFlow<Locale>> mutableAppLocaleProvider) {
    return new TranslationsFactory(sharedPrefsProvider, messageQueueProvider, gsonProvider, jsonMergerProvider, translationsUseCaseProvider, translatorProvider, appsFlyerManagerProvider, flavorConstantsProvider, mutableAppLocaleProvider);
  }

  /**
   * Static so code that already holds each value can build a repository without providers; it adds
   * no checks of its own.
   */
  public static ProvisionRepository newInstance(UserPreferences sharedPrefs,
      NotificationSocket messageQueue, Gson gson, JsonMerger jsonMerger,
      TranslationsLoader translationsUseCase, TranslationService translator,
      AnalyticsTracker appsFlyerManager, FeatureConfig flavorConstants,
      MutableStateFlow<Locale> mutableAppLocale) {
    return new ProvisionRepository(sharedPrefs, messageQueue, gson, jsonMerger, translationsUseCase, translator, appsFlyerManager, flavorConstants, mutableAppLocale);
  }

  @Override
  public ProvisionRepository get() {
    // Java evaluates these arguments left to right, so providers are queried in field order; if
    // one throws, the later ones are not called and no repository is built. Each call yields a new
    // repository.
    return newInstance(sharedPrefsProvider.get(), messageQueueProvider.get(), gsonProvider.get(), jsonMergerProvider.get(), translationsUseCaseProvider.get(), translatorProvider.get(), appsFlyerManagerProvider.get(), flavorConstantsProvider.get(), mutableAppLocaleProvider.get());
  }
}
