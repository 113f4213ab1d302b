package app.di;

import app.norvator.tv.norvator.ExApplicationModule;

import gd.a_2;
import kotlinx.coroutines.flow.y_2;
import xb.e_2;

public final class StringFlowFactory implements a_2<y_2<String>> {
    private final ExApplicationModule module;

    public StringFlowFactory(ExApplicationModule exApplicationModule) {
        this.module = exApplicationModule;
    }

    public static StringFlowFactory create(ExApplicationModule exApplicationModule) {
        return new StringFlowFactory(exApplicationModule);
    }

    /**
     * The module result goes through e_2.e and nothing is cached, so each get() calls
     * provideStringFlow again.
     */
    public static y_2<String> provideStringFlow(ExApplicationModule exApplicationModule) {
        return e_2.e(exApplicationModule.provideStringFlow());
    }

    @Override
    public y_2<String> get() {
        return provideStringFlow(this.module);
    }
}
