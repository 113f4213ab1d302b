package app.di2;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

import dagger.internal.Preconditions;

/** This class provides the application scope created by the CoroutineProvider module. */
public final class CoroutineScopeFactory implements Provider<CoroutineScope> {
    /**
     * Only the module is held. The scope is not kept in this factory.
     */
    private final CoroutineProvider module;

    /**
     * This class constructor takes an instance of CoroutineProvider as a parameter.
     *
     * @param module An instance of the CoroutineProvider class.
     */
    public CoroutineScopeFactory(CoroutineProvider module) {
        this.module = module;
    }

    /**
     * This method creates a new instance of the CoroutineScopeFactory class.
     *
     * @param module An instance of the CoroutineProvider class.
     * @return A new instance of the CoroutineScopeFactory class.
     */
    public static CoroutineScopeFactory create(CoroutineProvider module) {
        return new CoroutineScopeFactory(module);
    }

    /**
     * This method provides the application scope.
     *
     * @param module An instance of the CoroutineProvider class.
     * @return The application scope, checked to be non-null.
     */
    public static CoroutineScope provideCoroutineScope(CoroutineProvider module) {
        // The module is asked again on every call. Nothing here caches the scope, so whether the
        // same one comes back depends on createApplicationScope.
        return Preconditions.checkNotNullFromProvides(module.createApplicationScope());
    }

    /**
     * This method returns the application scope.
     *
     * @return The application scope.
     */
    @Override
    public CoroutineScope get() {
        return provideCoroutineScope(module);
    }
}
