/*
 * Supplies a StateFlow of Locale that createLocaleFlow on ActivityServicesModule derives from
 * UserPreferences. get() fetches the preferences and delegates to providePreferredLocaleFlow.
 * Nothing is cached, so each get() yields whatever flow the module builds at that time, and a null
 * result throws NullPointerException.
 */
package app.di.providers;

import javax.inject.Provider;

import java.util.Locale;

import kotlinx.coroutines.flow.StateFlow;

import app.prefs2.UserPreferences;

import dagger.internal.Preconditions;

public final class PreferredLocaleFlowFactory implements Provider<StateFlow<Locale>> {
  private final ActivityServicesModule module;

  /**
   * Resolved on each get(), so each flow is built from the UserPreferences instance current at
   * that call.
   */
  private final Provider<UserPreferences> sharedPrefsProvider;

  public PreferredLocaleFlowFactory(ActivityServicesModule module,
      Provider<UserPreferences> sharedPrefsProvider) {
    this.module = module;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public StateFlow<Locale> get() {
    return providePreferredLocaleFlow(module, sharedPrefsProvider.get());
  }

  public static PreferredLocaleFlowFactory create(ActivityServicesModule module,
      Provider<UserPreferences> sharedPrefsProvider) {
    return new PreferredLocaleFlowFactory(module, sharedPrefsProvider);
  }

  public static StateFlow<Locale> providePreferredLocaleFlow(ActivityServicesModule instance,
      UserPreferences sharedPrefs) {
    return Preconditions.checkNotNullFromProvides(instance.createLocaleFlow(sharedPrefs));
  }
}
