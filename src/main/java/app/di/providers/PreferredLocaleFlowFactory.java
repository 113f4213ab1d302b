package app.di.providers;

import gd.a_2;

import java.util.Locale;

import kotlinx.coroutines.flow.m0_2;

import app.prefs2.UserPreferences;

import xb.e_2;

/**
 * Supplies the preferred Locale flow built from UserPreferences. The preferences are fetched from
 * sharedPrefsProvider on each get(), before the module is called.
 */
public final class PreferredLocaleFlowFactory implements a_2<m0_2<Locale>> {
  private final ActivityServicesModule module;

  private final a_2<UserPreferences> sharedPrefsProvider;

  public PreferredLocaleFlowFactory(ActivityServicesModule module,
      a_2<UserPreferences> sharedPrefsProvider) {
    this.module = module;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public m0_2<Locale> get() {
    return providePreferredLocaleFlow(module, sharedPrefsProvider.get());
  }

  public static PreferredLocaleFlowFactory create(ActivityServicesModule module,
      a_2<UserPreferences> sharedPrefsProvider) {
    return new PreferredLocaleFlowFactory(module, sharedPrefsProvider);
  }

  /**
   * This static path is for callers that already hold the preferences.
   */
  public static m0_2<Locale> providePreferredLocaleFlow(ActivityServicesModule instance,
      UserPreferences sharedPrefs) {
    return e_2.e(instance.createLocaleFlow(sharedPrefs));
  }
}
