/*
 * Assigns user preferences and a translator directly into the sharedPrefs and translator fields of
 * a MembersListFragment through two static methods. The two calls set separate fields, so they may
 * run in either order, and each overwrites any earlier value.
 */
package app.member.ui;

import app.di3.TranslationService;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

/**
 * Injects the fields of {@link MembersListFragment}.
 */
public final class SettingsMembersInjector {
  private Provider<UserPreferences> sharedPrefsProvider;

  private Provider<TranslationService> translatorProvider;

  public static void injectSharedPreferences(final MembersListFragment instance,
      final UserPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }

  public static void injectTranslator(final MembersListFragment instance,
      final TranslationService translator) {
    instance.translator = translator;
  }
}
