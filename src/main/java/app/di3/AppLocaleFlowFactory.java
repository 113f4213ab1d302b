package app.di3;

import java.util.Locale;

import kotlinx.coroutines.flow.m0_2;
import kotlinx.coroutines.flow.y_2;

/**
 * The y_2 flow from mutableAppLocaleProvider goes through provideAppLocale, so consumers receive
 * an m0_2<Locale> and not the y_2 value itself.
 */
public final class AppLocaleFlowFactory implements javax.inject.Provider<m0_2<Locale>> {
    private final AppModule module;

    private final javax.inject.Provider<y_2<Locale>> mutableAppLocaleProvider;

    public AppLocaleFlowFactory(AppModule module,
            javax.inject.Provider<y_2<Locale>> mutableAppLocaleProvider) {
        this.module = module;
        this.mutableAppLocaleProvider = mutableAppLocaleProvider;
    }

    public static AppLocaleFlowFactory create(AppModule module,
            javax.inject.Provider<y_2<Locale>> mutableAppLocaleProvider) {
        return new AppLocaleFlowFactory(module, mutableAppLocaleProvider);
    }

    public static m0_2<Locale> provideAppLocaleFlow(AppModule instance,
            y_2<Locale> mutableAppLocale) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideAppLocale(mutableAppLocale));
    }

    @Override
    public m0_2<Locale> get() {
        return provideAppLocaleFlow(module, mutableAppLocaleProvider.get());
    }
}
