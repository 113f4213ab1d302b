/*
 * Supplies a BooleanFlowDelegate taken from the module's provideIsProcessResumed, despite the
 * settings name. get() has no dependencies to resolve and simply calls the static provideSettings.
 * That method null-checks the module's result with Preconditions.checkNotNullFromProvides and
 * throws a NullPointerException on null.
 */
package app.di;

import app.norvator.tv.norvator.ExApplicationModule;

import javax.inject.Provider;
import app.ui.BooleanFlowDelegate;
import dagger.internal.Preconditions;

public final class SettingsFactory implements Provider<BooleanFlowDelegate> {
    private final ExApplicationModule module;

    public SettingsFactory(ExApplicationModule exApplicationModule) {
        this.module = exApplicationModule;
    }

    public static SettingsFactory create(ExApplicationModule exApplicationModule) {
        return new SettingsFactory(exApplicationModule);
    }

    public static BooleanFlowDelegate provideSettings(ExApplicationModule exApplicationModule) {
        return Preconditions.checkNotNullFromProvides(exApplicationModule.provideIsProcessResumed());
    }

    @Override
    public BooleanFlowDelegate get() {
        return provideSettings(this.module);
    }
}
