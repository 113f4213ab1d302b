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

import kotlinx.coroutines.flow.y_2;

import gd.a_2;

/**
 * get() yields a new ProvisionRepository on each call, built from nine dependencies. Nothing is
 * cached, so every call asks all nine providers again.
 */
public final class TranslationsFactory implements a_2<ProvisionRepository> {
  private final a_2<UserPreferences> sharedPrefsProvider;

  private final a_2<NotificationSocket> messageQueueProvider;

  private final a_2<Gson> gsonProvider;

  private final a_2<JsonMerger> jsonMergerProvider;

  private final a_2<TranslationsLoader> translationsUseCaseProvider;

  private final a_2<TranslationService> translatorProvider;

  private final a_2<AnalyticsTracker> appsFlyerManagerProvider;

  private final a_2<FeatureConfig> flavorConstantsProvider;

  /**
   * The repository receives whatever flow object this provider returns. Whether that object is
   * shared with other holders depends on the provider, not on this class.
   */
  private final a_2<y_2<Locale>> mutableAppLocaleProvider;

  public TranslationsFactory(a_2<UserPreferences> sharedPrefsProvider,
      a_2<NotificationSocket> messageQueueProvider, a_2<Gson> gsonProvider,
      a_2<JsonMerger> jsonMergerProvider,
      a_2<TranslationsLoader> translationsUseCaseProvider,
      a_2<TranslationService> translatorProvider,
      a_2<AnalyticsTracker> appsFlyerManagerProvider,
      a_2<FeatureConfig> flavorConstantsProvider,
      a_2<y_2<Locale>> mutableAppLocaleProvider) {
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

  public static TranslationsFactory create(a_2<UserPreferences> sharedPrefsProvider,
      a_2<NotificationSocket> messageQueueProvider, a_2<Gson> gsonProvider,
      a_2<JsonMerger> jsonMergerProvider,
      a_2<TranslationsLoader> translationsUseCaseProvider,
      a_2<TranslationService> translatorProvider,
      a_2<AnalyticsTracker> appsFlyerManagerProvider,
      a_2<FeatureConfig> flavorConstantsProvider,
      a_2<y_2<Locale>> mutableAppLocaleProvider) {
    return new TranslationsFactory(sharedPrefsProvider, messageQueueProvider, gsonProvider, jsonMergerProvider, translationsUseCaseProvider, translatorProvider, appsFlyerManagerProvider, flavorConstantsProvider, mutableAppLocaleProvider);
  }

  /**
   * Parameter order matches the ProvisionRepository constructor and the field order above. Update
   * create, newInstance and get together when it changes.
   */
  public static ProvisionRepository newInstance(UserPreferences sharedPrefs,
      NotificationSocket messageQueue, Gson gson, JsonMerger jsonMerger,
      TranslationsLoader translationsUseCase, TranslationService translator,
      AnalyticsTracker appsFlyerManager, FeatureConfig flavorConstants,
      y_2<Locale> mutableAppLocale) {
    return new ProvisionRepository(sharedPrefs, messageQueue, gson, jsonMerger, translationsUseCase, translator, appsFlyerManager, flavorConstants, mutableAppLocale);
  }

  @Override
  public ProvisionRepository get() {
    // Providers are asked left to right. If one throws, the later ones are not asked and no
    // repository is built.
    return newInstance(sharedPrefsProvider.get(), messageQueueProvider.get(), gsonProvider.get(), jsonMergerProvider.get(), translationsUseCaseProvider.get(), translatorProvider.get(), appsFlyerManagerProvider.get(), flavorConstantsProvider.get(), mutableAppLocaleProvider.get());
  }
}
