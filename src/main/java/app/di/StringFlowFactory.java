/*
 * Exposes the flow from the module's provideLanguageCodeFlow as a Provider of
 * MutableStateFlow<String>. get() takes no dependencies and goes straight through the static
 * provideStringFlow. A caller holding only the module can also call that method directly.
 */
package app.di;

import app.norvator.tv.norvator.ExApplicationModule;

import javax.inject.Provider;
import kotlinx.coroutines.flow.MutableStateFlow;
import dagger.internal.Preconditions;

public final class StringFlowFactory implements Provider<MutableStateFlow<String>> {
    private final ExApplicationModule module;

    public StringFlowFactory(ExApplicationModule exApplicationModule) {
        this.module = exApplicationModule;
    }

    public static StringFlowFactory create(ExApplicationModule exApplicationModule) {
        return new StringFlowFactory(exApplicationModule);
    }

    /**
     * The module result goes through Preconditions.checkNotNullFromProvides and nothing is cached, so each get() calls
     * provideStringFlow again.
     */
    public static MutableStateFlow<String> provideStringFlow(ExApplicationModule exApplicationModule) {
        // A null from provideLanguageCodeFlow shows up as a NullPointerException at this call, not
        // later in whoever collects the flow.
        return Preconditions.checkNotNullFromProvides(exApplicationModule.provideLanguageCodeFlow());
    }

    @Override
    public MutableStateFlow<String> get() {
        return provideStringFlow(this.module);
    }
}
