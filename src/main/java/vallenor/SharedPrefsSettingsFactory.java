package vallenor;

import javax.inject.Provider;

import app.prefs2.UserPreferences;

import s0.SettingsRepository;

/**
 * Builds a new ValleNorViewModel on every get() call. The preferences and settings
 * instances come from their providers, so any sharing depends on how those providers are scoped.
 */
public final class SharedPrefsSettingsFactory implements Provider<ValleNorViewModel> {
  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<SettingsRepository> settingsManagerProvider;

  public SharedPrefsSettingsFactory(
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<SettingsRepository> settingsManagerProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.settingsManagerProvider = settingsManagerProvider;
  }

  @Override
  public ValleNorViewModel get() {
    // Preferences are passed first and settings second, matching the view model's constructor.
    return newInstance(sharedPrefsProvider.get(), settingsManagerProvider.get());
  }

  public static SharedPrefsSettingsFactory create(
      Provider<UserPreferences> sharedPrefsProvider,
      Provider<SettingsRepository> settingsManagerProvider) {
    return new SharedPrefsSettingsFactory(sharedPrefsProvider, settingsManagerProvider);
  }

  public static ValleNorViewModel newInstance(
      UserPreferences sharedPrefs, SettingsRepository settingsManager) {
    return new ValleNorViewModel(sharedPrefs, settingsManager);
  }
}
