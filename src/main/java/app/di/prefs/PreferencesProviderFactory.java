/*
 * Supplies a BaseUrlHelper on demand: get pulls a UserPreferences from the wrapped provider each
 * time and passes it to the static provideDataManager, which builds a new helper, so no helper is
 * cached here.
 */
package app.di.prefs;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

public final class PreferencesProviderFactory implements Provider {
    private final Provider<UserPreferences> sharedPrefsProvider;

    public PreferencesProviderFactory(Provider<UserPreferences> sharedPrefsProvider) {
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    @Override
    public BaseUrlHelper get() {
        return provideDataManager(sharedPrefsProvider.get());
    }

    public static PreferencesProviderFactory create(Provider<UserPreferences> sharedPrefsProvider) {
        return new PreferencesProviderFactory(sharedPrefsProvider);
    }

    public static BaseUrlHelper provideDataManager(UserPreferences sharedPrefs) {
        return new BaseUrlHelper(sharedPrefs);
    }
}
