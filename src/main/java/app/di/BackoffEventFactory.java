/*
 * Exposes the module's provideBackoffEvent result as a Provider<BackoffEvent>. The factory keeps
 * only the module. Each get() goes through the static provideBackoffEvent, which asks the module
 * again and rejects a null result with a NullPointerException from
 * Preconditions.checkNotNullFromProvides.
 */
package app.di;

import app.norvator.tv.norvator.ExApplicationModule;

import app.base2.BackoffEvent;
import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class BackoffEventFactory implements Provider<BackoffEvent> {
    private final ExApplicationModule module;

    public BackoffEventFactory(ExApplicationModule exApplicationModule) {
        this.module = exApplicationModule;
    }

    public static BackoffEventFactory create(ExApplicationModule exApplicationModule) {
        return new BackoffEventFactory(exApplicationModule);
    }

    public static BackoffEvent provideBackoffEvent(ExApplicationModule exApplicationModule) {
        return Preconditions.checkNotNullFromProvides(exApplicationModule.provideBackoffEvent());
    }

    @Override
    public BackoffEvent get() {
        return provideBackoffEvent(this.module);
    }
}
