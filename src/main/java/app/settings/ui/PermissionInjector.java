/*
 * Holds a static helper that assigns a given PermissionChecker to the permissionManager field of a
 * TvApiSettingsFragment.
 */
package app.settings.ui;

import javax.inject.Provider;

import app.config.FeatureConfig;

import app.di3.PermissionChecker;
import app.di3.TranslationService;

import app.prefs2.UserPreferences;

public final class PermissionInjector {
   private Provider<UserPreferences> sharedPrefsProvider;

   private Provider<PermissionChecker> permissionManagerProvider;

   private Provider<FeatureConfig> flavorConstantsProvider;

   private Provider<TranslationService> translatorProvider;
   public static void injectPermissionManager(TvApiSettingsFragment instance, PermissionChecker permissionManager) {
      // Overwrites any earlier value; a null instance throws NullPointerException.
      instance.permissionManager = permissionManager;
   }


}
