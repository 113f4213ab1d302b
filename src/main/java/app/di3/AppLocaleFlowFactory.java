/*
 * Supplies the app locale as a read-only StateFlow. It takes the MutableStateFlow<Locale> from the
 * injected provider and passes it to AppModule.provideAppLocale. get() pulls a value from the
 * mutable-flow provider on every call and routes it through the static provideAppLocaleFlow, which
 * checks the result for null.
 */
package app.di3;

import java.util.Locale;

import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * The MutableStateFlow from mutableAppLocaleProvider goes through provideAppLocale, so consumers receive
 * a StateFlow<Locale> and not the MutableStateFlow itself.
 */
public final class AppLocaleFlowFactory implements javax.inject.Provider<StateFlow<Locale>> {
    private final AppModule module;

    private final javax.inject.Provider<MutableStateFlow<Locale>> mutableAppLocaleProvider;

    public AppLocaleFlowFactory(AppModule module,
            javax.inject.Provider<MutableStateFlow<Locale>> mutableAppLocaleProvider) {
        this.module = module;
        this.mutableAppLocaleProvider = mutableAppLocaleProvider;
    }

    public static AppLocaleFlowFactory create(AppModule module,
            javax.inject.Provider<MutableStateFlow<Locale>> mutableAppLocaleProvider) {
        return new AppLocaleFlowFactory(module, mutableAppLocaleProvider);
    }

    /**
     * Throws NullPointerException if provideAppLocale returns null, so callers never receive a
     * null flow.
     */
    public static StateFlow<Locale> provideAppLocaleFlow(AppModule instance,
            MutableStateFlow<Locale> mutableAppLocale) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideAppLocale(mutableAppLocale));
    }

    @Override
    public StateFlow<Locale> get() {
        return provideAppLocaleFlow(module, mutableAppLocaleProvider.get());
    }
}
