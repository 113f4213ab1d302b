package app.di;

import app.norvator.tv.norvator.ExApplicationModule;

import gd.a_2;
import app.ui.BooleanFlowDelegate;
import xb.e_2;

public final class SettingsFactory implements a_2<BooleanFlowDelegate> {
    private final ExApplicationModule module;

    public SettingsFactory(ExApplicationModule exApplicationModule) {
        this.module = exApplicationModule;
    }

    public static SettingsFactory create(ExApplicationModule exApplicationModule) {
        return new SettingsFactory(exApplicationModule);
    }

    /**
     * The provided type is BooleanFlowDelegate; the Settings in the name refers only to the module
     * method it calls.
     */
    public static BooleanFlowDelegate provideSettings(ExApplicationModule exApplicationModule) {
        return e_2.e(exApplicationModule.provideSettings());
    }

    @Override
    public BooleanFlowDelegate get() {
        return provideSettings(this.module);
    }
}
