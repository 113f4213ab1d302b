/*
 * Sets three dependencies on a BaseNavigationFragment by writing straight to its fields, one
 * static method per field. The caller picks the order but must supply each value before the
 * fragment reads it.
 */
package app.base2;

import app.config.FeatureConfig;

import app.prefs2.UserPreferences;

import app.di3.TranslationService;

import javax.inject.Provider;

public final class DependencyInjector {
  private Provider<FeatureConfig> flavorConstantsProvider;

  private Provider<UserPreferences> sharedPrefsProvider;

  private Provider<TranslationService> translatorProvider;

  /**
   * Overwrites any earlier value and does no null check.
   */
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
