package app.cast.module;

import app.cast.ui.StopMarkerFlow;

import gd.a_2;

import xb.e_2;

/**
 * Supplies the StopMarkerFlow built by createEventFlow. The module is its only input.
 */
public final class AppConfigFactory implements a_2<StopMarkerFlow> {
    private final CastControllerModule module;

    public AppConfigFactory(CastControllerModule module) {
        this.module = module;
    }

    public static AppConfigFactory create(CastControllerModule module) {
        return new AppConfigFactory(module);
    }

    public static StopMarkerFlow provideAppConfig(CastControllerModule instance) {
        return e_2.e(instance.createEventFlow());
    }

    @Override
    public StopMarkerFlow get() {
        return provideAppConfig(module);
    }

}
