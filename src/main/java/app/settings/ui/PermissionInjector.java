package app.settings.ui;

import gd.a_2;

import app.config.FeatureConfig;

import app.di3.PermissionChecker;
import app.di3.TranslationService;

import app.prefs2.UserPreferences;

public final class PermissionInjector {
   private a_2<UserPreferences> sharedPrefsProvider;

   private a_2<PermissionChecker> permissionManagerProvider;

   private a_2<FeatureConfig> flavorConstantsProvider;

   private a_2<TranslationService> translatorProvider;
   /**
    * Writes the fragment's field directly, replacing any earlier value; the argument is stored as
    * given, with no null check.
    */
   public static void injectPermissionManager(TvApiSettingsFragment instance, PermissionChecker permissionManager) {
      instance.permissionManager = permissionManager;
   }


}
