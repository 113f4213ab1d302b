/*
 * Provides a MutableStateFlow of Locale that the module builds from UserPreferences. Each get()
 * resolves the preferences through sharedPrefsProvider. The static provideLocaleFlow then passes
 * them to the module's provideLocaleFlow and null-checks the returned flow with
 * Preconditions.checkNotNullFromProvides.
 */
package app.di;

import app.norvator.tv.norvator.ExApplicationModule;

import javax.inject.Provider;
import kotlinx.coroutines.flow.MutableStateFlow;
import app.prefs2.UserPreferences;
import dagger.internal.Preconditions;

import java.util.Locale;

public final class LocaleFlowFactory implements Provider<MutableStateFlow<Locale>> {
    private final ExApplicationModule module;
    /**
     * Holds a Provider of UserPreferences despite the shared-prefs name. It is queried again on
     * every get().
     */
    private final Provider<UserPreferences> sharedPrefsProvider;

    public LocaleFlowFactory(ExApplicationModule exApplicationModule, Provider<UserPreferences> sharedPrefsProvider) {
        this.module = exApplicationModule;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static LocaleFlowFactory create(ExApplicationModule exApplicationModule, Provider<UserPreferences> sharedPrefsProvider) {
        return new LocaleFlowFactory(exApplicationModule, sharedPrefsProvider);
    }

    public static MutableStateFlow<Locale> provideLocaleFlow(ExApplicationModule exApplicationModule, UserPreferences userPreferences) {
        return Preconditions.checkNotNullFromProvides(exApplicationModule.provideLocaleFlow(userPreferences));
    }

    @Override
    public MutableStateFlow<Locale> get() {
        return provideLocaleFlow(this.module, this.sharedPrefsProvider.get());
    }
}
