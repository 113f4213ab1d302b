/*
 * Holds a static helper that writes a given VersionInfo straight into the buildInfoProvider field
 * of a DeveloperInformationFragment, with no lookup through any provider.
 */
package app.config2;

import app.config.FeatureConfig;

import app.di3.TranslationService;

import app.prefs2.UserPreferences;

import app.settings.ui.VersionInfo;

import javax.inject.Provider;

public final class BuildInfoInjector {
  private Provider<VersionInfo> buildInfoProvider;

  private Provider<UserPreferences> sharedPrefsProvider;

  private Provider<FeatureConfig> flavorConstantsProvider;

  private Provider<TranslationService> translatorProvider;

  /**
   * Injects the build info into the given {@link DeveloperInformationFragment} instance.
   */
  public static void injectBuildInfo(DeveloperInformationFragment instance, VersionInfo buildInfo) {
    // The field is written directly, so a second call replaces the earlier value, and nothing here
    // checks for null.
    instance.buildInfoProvider = buildInfo;
  }
}
