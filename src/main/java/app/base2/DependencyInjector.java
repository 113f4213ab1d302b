package app.base2;

import app.config.FeatureConfig;

import app.prefs2.UserPreferences;

import app.di3.TranslationService;

import gd.a_2;

/**
 * Static helpers that write straight into BaseNavigationFragment fields. Each call overwrites any
 * earlier value and stores null as given.
 */
public final class DependencyInjector {
  private a_2<FeatureConfig> flavorConstantsProvider;

  private a_2<UserPreferences> sharedPrefsProvider;

  private a_2<TranslationService> translatorProvider;

  public static void injectFlavorConstants(BaseNavigationFragment instance,
      FeatureConfig flavorConstants) {
    instance.flavorConstants = flavorConstants;
  }

  public static void injectSharedPrefs(BaseNavigationFragment instance,
      UserPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }

  public static void injectTranslator(BaseNavigationFragment instance,
      TranslationService translator) {
    instance.translator = translator;
  }
}
