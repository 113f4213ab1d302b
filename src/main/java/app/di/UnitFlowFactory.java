package app.di;

import app.norvator.tv.norvator.ExApplicationModule;

import javax.inject.Provider;
import kotlin.Unit;
import kotlinx.coroutines.flow.x_2;
import dagger.internal.Preconditions;

public final class UnitFlowFactory implements Provider<x_2<Unit>> {
    private final ExApplicationModule module;

    public UnitFlowFactory(ExApplicationModule exApplicationModule) {
        this.module = exApplicationModule;
    }

    public static UnitFlowFactory create(ExApplicationModule exApplicationModule) {
        return new UnitFlowFactory(exApplicationModule);
    }

    /**
     * kotlin.Unit has exactly one value, so items of this type carry no data of their own.
     */
    public static x_2<Unit> provideUnitFlow(ExApplicationModule exApplicationModule) {
        return Preconditions.checkNotNullFromProvides(exApplicationModule.provideUnitFlow());
    }

    @Override
    public x_2<Unit> get() {
        return provideUnitFlow(this.module);
    }
}
