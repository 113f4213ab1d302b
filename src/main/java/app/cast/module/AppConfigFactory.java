/*
 * Supplies a StopMarkerFlow built by CastControllerModule.createEventFlow. get() and the static
 * provideAppConfig take the same path, so every result has passed a non-null check.
 */
package app.cast.module;

import app.cast.ui.StopMarkerFlow;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class AppConfigFactory implements Provider<StopMarkerFlow> {
    private final CastControllerModule module;

    public AppConfigFactory(CastControllerModule module) {
        this.module = module;
    }

    public static AppConfigFactory create(CastControllerModule module) {
        return new AppConfigFactory(module);
    }

    public static StopMarkerFlow provideAppConfig(CastControllerModule instance) {
        // Throws if createEventFlow returns null.
        return Preconditions.checkNotNullFromProvides(instance.createEventFlow());
    }

    @Override
    public StopMarkerFlow get() {
        return provideAppConfig(module);
    }

}
