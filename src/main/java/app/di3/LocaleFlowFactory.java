/*
 * Wires the module's providePreferredTrackSelector to its two inputs, which are fetched from
 * Providers on each get() call and null-checked on the way out.
 */
package app.di3;

import app.prefs2.UserPreferences;
import app.tracks.PreferredTrackSelector;
import javax.inject.Provider;
import java.util.Locale;
import kotlinx.coroutines.flow.StateFlow;
import dagger.internal.Preconditions;

/**
 * Yields a PreferredTrackSelector from the locale StateFlow and user preferences. The StateFlow<Locale> is
 * passed on whole, not as a single Locale read from it.
 */
public final class LocaleFlowFactory implements Provider<PreferredTrackSelector> {
  private final AppModule module;

  /**
   * This factory never reads the flow's value, so it does not depend on which Locale is current
   * when get() runs.
   */
  private final Provider<StateFlow<Locale>> appLocaleProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  public LocaleFlowFactory(AppModule module, Provider<StateFlow<Locale>> appLocaleProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    this.module = module;
    this.appLocaleProvider = appLocaleProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static LocaleFlowFactory create(AppModule module,
      Provider<StateFlow<Locale>> appLocaleProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    return new LocaleFlowFactory(module, appLocaleProvider, sharedPrefsProvider);
  }

  public static PreferredTrackSelector provideLocaleFlow(AppModule instance, StateFlow<Locale> appLocale,
      UserPreferences sharedPrefs) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, so
    // injection sites never see a null selector.
    return Preconditions.checkNotNullFromProvides(instance.providePreferredTrackSelector(appLocale, sharedPrefs));
  }

  @Override
  public PreferredTrackSelector get() {
    // The locale flow is resolved first and preferences second, matching the parameter order of
    // provideLocaleFlow.
    return provideLocaleFlow(module, appLocaleProvider.get(), sharedPrefsProvider.get());
  }
}
