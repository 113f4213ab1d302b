package app.di;

import app.norvator.tv.norvator.ExApplicationModule;

import gd.a_2;
import kotlinx.coroutines.flow.y_2;
import app.prefs2.UserPreferences;
import xb.e_2;

import java.util.Locale;

public final class LocaleFlowFactory implements a_2<y_2<Locale>> {
    private final ExApplicationModule module;
    /**
     * Despite its name, this provider supplies UserPreferences. get() fetches them and passes them
     * to provideLocaleFlow on every call.
     */
    private final a_2<UserPreferences> sharedPrefsProvider;

    public LocaleFlowFactory(ExApplicationModule exApplicationModule, a_2<UserPreferences> provider) {
        this.module = exApplicationModule;
        this.sharedPrefsProvider = provider;
    }

    public static LocaleFlowFactory create(ExApplicationModule exApplicationModule, a_2<UserPreferences> provider) {
        return new LocaleFlowFactory(exApplicationModule, provider);
    }

    public static y_2<Locale> provideLocaleFlow(ExApplicationModule exApplicationModule, UserPreferences userPreferences) {
        return e_2.e(exApplicationModule.provideLocaleFlow(userPreferences));
    }

    @Override
    public y_2<Locale> get() {
        return provideLocaleFlow(this.module, this.sharedPrefsProvider.get());
    }
}
