package app.di2;

import javax.inject.Provider;

import pd.m0_2;

import dagger.internal.Preconditions;

/** This class provides the application scope created by the CoroutineProvider module. */
public final class CoroutineScopeFactory implements Provider<m0_2> {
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
    public static m0_2 provideCoroutineScope(CoroutineProvider module) {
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
    public m0_2 get() {
        return provideCoroutineScope(module);
    }
}
