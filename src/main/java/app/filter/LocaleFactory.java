package app.filter;

import app.di3.TranslationService;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

import java.util.Locale;

import kotlinx.coroutines.flow.StateFlow;

/**
 * Builds a new DayFilterViewModel on every get() call from preferences, a translator and the StateFlow
 * locale holder.
 */
public final class LocaleFactory implements Provider<DayFilterViewModel> {
  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<TranslationService> translatorProvider;

  /**
   * The view model receives the StateFlow holder itself rather than a Locale read from it. Any locale
   * value is therefore read inside the view model, not fixed when it is built.
   */
  private final Provider<StateFlow<Locale>> preferredLocaleProvider;

  public LocaleFactory(Provider<UserPreferences> sharedPrefsProvider,
      Provider<TranslationService> translatorProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.translatorProvider = translatorProvider;
    this.preferredLocaleProvider = preferredLocaleProvider;
  }

  @Override
  public DayFilterViewModel get() {
    return newInstance(sharedPrefsProvider.get(), translatorProvider.get(), preferredLocaleProvider.get());
  }

  public static LocaleFactory create(Provider<UserPreferences> sharedPrefsProvider,
      Provider<TranslationService> translatorProvider,
      Provider<StateFlow<Locale>> preferredLocaleProvider) {
    return new LocaleFactory(sharedPrefsProvider, translatorProvider, preferredLocaleProvider);
  }

  public static DayFilterViewModel newInstance(UserPreferences sharedPrefs,
      TranslationService translator, StateFlow<Locale> preferredLocale) {
    return new DayFilterViewModel(sharedPrefs, translator, preferredLocale);
  }
}
