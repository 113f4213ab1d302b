package app.di3;

import app.prefs2.UserPreferences;
import app.tracks.PreferredTrackSelector;
import gd.a_2;
import java.util.Locale;
import kotlinx.coroutines.flow.m0_2;
import xb.e_2;

/**
 * Yields a PreferredTrackSelector from the locale m0_2 and user preferences. The m0_2<Locale> is
 * passed on whole, not as a single Locale read from it.
 */
public final class LocaleFlowFactory implements a_2<PreferredTrackSelector> {
  private final AppModule module;

  private final a_2<m0_2<Locale>> appLocaleProvider;

  private final a_2<UserPreferences> sharedPrefsProvider;

  public LocaleFlowFactory(AppModule module, a_2<m0_2<Locale>> appLocaleProvider,
      a_2<UserPreferences> sharedPrefsProvider) {
    this.module = module;
    this.appLocaleProvider = appLocaleProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static LocaleFlowFactory create(AppModule module,
      a_2<m0_2<Locale>> appLocaleProvider,
      a_2<UserPreferences> sharedPrefsProvider) {
    return new LocaleFlowFactory(module, appLocaleProvider, sharedPrefsProvider);
  }

  public static PreferredTrackSelector provideLocaleFlow(AppModule instance, m0_2<Locale> appLocale,
      UserPreferences sharedPrefs) {
    return e_2.e(instance.provideLocaleSettings(appLocale, sharedPrefs));
  }

  @Override
  public PreferredTrackSelector get() {
    return provideLocaleFlow(module, appLocaleProvider.get(), sharedPrefsProvider.get());
  }
}
