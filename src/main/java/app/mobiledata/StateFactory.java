/*
 * Creates MobileDataUsageViewModel objects from feature config, user preferences and the
 * translation service. The factory holds one provider for each; get resolves all three and hands
 * them to the static newInstance, which calls the view model's constructor in the same order. Code
 * that already has the three values can call newInstance directly.
 */
package app.mobiledata;

import app.config.FeatureConfig;

import app.prefs2.UserPreferences;

import app.di3.TranslationService;

import javax.inject.Provider;

public final class StateFactory implements Provider<MobileDataUsageViewModel> {
  private final Provider<FeatureConfig> flavorConstantsProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<TranslationService> translatorProvider;

  public StateFactory(Provider<FeatureConfig> flavorConstantsProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<TranslationService> translatorProvider) {
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.translatorProvider = translatorProvider;
  }

  public static StateFactory create(Provider<FeatureConfig> flavorConstantsProvider,
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<TranslationService> translatorProvider) {
    // Only stores the providers; none is queried until get.
    return new StateFactory(flavorConstantsProvider, sharedPrefsProvider, translatorProvider);
  }

  public static MobileDataUsageViewModel newInstance(FeatureConfig flavorConstants,
      UserPreferences sharedPrefs, TranslationService translator) {
    return new MobileDataUsageViewModel(flavorConstants, sharedPrefs, translator);
  }

  @Override
  public MobileDataUsageViewModel get() {
    // Providers are read in argument order, feature config first; each call returns a new view
    // model.
    return newInstance(flavorConstantsProvider.get(), sharedPrefsProvider.get(), translatorProvider.get());
  }
}
