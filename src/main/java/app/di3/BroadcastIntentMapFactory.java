/*
 * Supplies IntentEvents by calling AppModule.provideBroadcastIntentMap with no other inputs; each
 * get() calls the module again, and a null result throws NullPointerException instead of being
 * returned.
 */
package app.di3;

import app.prefs2.IntentEvents;

public final class BroadcastIntentMapFactory implements javax.inject.Provider<IntentEvents> {
    private final AppModule module;

    public BroadcastIntentMapFactory(AppModule module) {
        this.module = module;
    }

    public static BroadcastIntentMapFactory create(AppModule module) {
        return new BroadcastIntentMapFactory(module);
    }

    public static IntentEvents provideBroadcastIntentMap(AppModule instance) {
        return dagger.internal.Preconditions.checkNotNullFromProvides(instance.provideBroadcastIntentMap());
    }

    @Override
    public IntentEvents get() {
        return provideBroadcastIntentMap(module);
    }
}
