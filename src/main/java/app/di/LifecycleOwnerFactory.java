/*
 * Hands out the module's LifecycleOwner through a Provider. The factory needs no other dependency.
 * Each get() calls the static provideLifecycleOwner, which asks the module's provideLifecycleOwner
 * and throws a NullPointerException through Preconditions.checkNotNullFromProvides if that yields
 * null.
 */
package app.di;

import androidx.lifecycle.LifecycleOwner;

import app.norvator.tv.norvator.ExApplicationModule;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class LifecycleOwnerFactory implements Provider<LifecycleOwner> {
    private final ExApplicationModule module;

    public LifecycleOwnerFactory(ExApplicationModule exApplicationModule) {
        this.module = exApplicationModule;
    }

    public static LifecycleOwnerFactory create(ExApplicationModule exApplicationModule) {
        return new LifecycleOwnerFactory(exApplicationModule);
    }

    public static LifecycleOwner provideLifecycleOwner(ExApplicationModule exApplicationModule) {
        return Preconditions.checkNotNullFromProvides(exApplicationModule.provideLifecycleOwner());
    }

    @Override
    public LifecycleOwner get() {
        return provideLifecycleOwner(this.module);
    }
}
