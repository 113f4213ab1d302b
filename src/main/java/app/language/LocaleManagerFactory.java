/*
 * Provides LanguageSettings instances assembled from four providers: UserPreferences, a
 * SettingsRepository, a CoroutineScope and a MutableStateFlow of Locale. get resolves every
 * provider on each call and hands the values to newInstance, which calls the LanguageSettings
 * constructor. create and the public constructor both only store the providers and resolve
 * nothing.
 */
package app.language;

import javax.inject.Provider;

import java.util.Locale;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlinx.coroutines.CoroutineScope;

import app.prefs2.UserPreferences;

import s0.SettingsRepository;

public final class LocaleManagerFactory implements Provider<LanguageSettings> {
    private final Provider<UserPreferences> sharedPrefsProvider;
    private final Provider<SettingsRepository> settingsManagerProvider;
    private final Provider<CoroutineScope> coroutineScopeProvider;
    /**
     * Supplies the mutable flow that holds the app locale. Whether LanguageSettings instances
     * share one flow depends on what this provider returns.
     */
    private final Provider<MutableStateFlow<Locale>> mutableAppLocaleProvider;

    public LocaleManagerFactory(Provider<UserPreferences> sharedPrefsProvider, Provider<SettingsRepository> settingsManagerProvider, Provider<CoroutineScope> coroutineScopeProvider, Provider<MutableStateFlow<Locale>> mutableAppLocaleProvider) {
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.settingsManagerProvider = settingsManagerProvider;
        this.coroutineScopeProvider = coroutineScopeProvider;
        this.mutableAppLocaleProvider = mutableAppLocaleProvider;
    }

    public static LocaleManagerFactory create(Provider<UserPreferences> sharedPrefsProvider, Provider<SettingsRepository> settingsManagerProvider, Provider<CoroutineScope> coroutineScopeProvider, Provider<MutableStateFlow<Locale>> mutableAppLocaleProvider) {
        return new LocaleManagerFactory(sharedPrefsProvider, settingsManagerProvider, coroutineScopeProvider, mutableAppLocaleProvider);
    }

    public static LanguageSettings newInstance(UserPreferences userPreferences, SettingsRepository settingsRepository, CoroutineScope coroutineScope, MutableStateFlow<Locale> mutableAppLocale) {
        return new LanguageSettings(userPreferences, settingsRepository, coroutineScope, mutableAppLocale);
    }

    @Override
    public LanguageSettings get() {
        // Builds a new LanguageSettings on every call, resolving the four providers left to right.
        // The argument order must match the LanguageSettings constructor, since the values are
        // passed by position.
        return newInstance(this.sharedPrefsProvider.get(), this.settingsManagerProvider.get(), this.coroutineScopeProvider.get(), this.mutableAppLocaleProvider.get());
    }
}
