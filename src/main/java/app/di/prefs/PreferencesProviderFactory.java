package app.di.prefs;

import app.prefs2.UserPreferences;

import gd.a_2;

public final class PreferencesProviderFactory implements a_2 {
    private final a_2<UserPreferences> sharedPrefsProvider;

    public PreferencesProviderFactory(a_2<UserPreferences> sharedPrefsProvider) {
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    /**
     * Every call builds a new BaseUrlHelper; nothing is cached here.
     */
    @Override
    public BaseUrlHelper get() {
        return provideDataManager(sharedPrefsProvider.get());
    }

    public static PreferencesProviderFactory create(a_2<UserPreferences> sharedPrefsProvider) {
        return new PreferencesProviderFactory(sharedPrefsProvider);
    }

    /**
     * Static so callers holding a UserPreferences can skip the provider.
     */
    public static BaseUrlHelper provideDataManager(UserPreferences sharedPrefs) {
        return new BaseUrlHelper(sharedPrefs);
    }
}
