package app.di;

import app.norvator.tv.norvator.ExApplicationModule;
import app.norvator.tv.norvator.model.tvapi.DeletableType;

import gd.a_2;
import kotlinx.coroutines.flow.x_2;
import xb.e_2;

public final class DeletableTypeFlowFactory implements a_2<x_2<DeletableType>> {
    private final ExApplicationModule module;

    public DeletableTypeFlowFactory(ExApplicationModule exApplicationModule) {
        this.module = exApplicationModule;
    }

    public static DeletableTypeFlowFactory create(ExApplicationModule exApplicationModule) {
        return new DeletableTypeFlowFactory(exApplicationModule);
    }

    /**
     * Static so a caller holding only the module can get the value without a factory instance.
     * get() also goes through here, so both paths share the e_2.e step.
     */
    public static x_2<DeletableType> provideDeletableTypeFlow(ExApplicationModule exApplicationModule) {
        return e_2.e(exApplicationModule.provideDeletableTypeFlow());
    }

    @Override
    public x_2<DeletableType> get() {
        return provideDeletableTypeFlow(this.module);
    }
}
