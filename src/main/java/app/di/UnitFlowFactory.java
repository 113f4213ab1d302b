/*
 * Provides the MutableSharedFlow<Unit> returned by the module's provideUnitFlow. The factory keeps
 * only the module. Each get() calls the static provideUnitFlow, which passes the module's result
 * through Preconditions.checkNotNullFromProvides, so a null becomes a NullPointerException instead
 * of being handed out.
 */
package app.di;

import app.norvator.tv.norvator.ExApplicationModule;

import javax.inject.Provider;
import kotlin.Unit;
import kotlinx.coroutines.flow.MutableSharedFlow;
import dagger.internal.Preconditions;

public final class UnitFlowFactory implements Provider<MutableSharedFlow<Unit>> {
    private final ExApplicationModule module;

    public UnitFlowFactory(ExApplicationModule exApplicationModule) {
        this.module = exApplicationModule;
    }

    public static UnitFlowFactory create(ExApplicationModule exApplicationModule) {
        return new UnitFlowFactory(exApplicationModule);
    }

    public static MutableSharedFlow<Unit> provideUnitFlow(ExApplicationModule exApplicationModule) {
        return Preconditions.checkNotNullFromProvides(exApplicationModule.provideUnitFlow());
    }

    @Override
    public MutableSharedFlow<Unit> get() {
        return provideUnitFlow(this.module);
    }
}
