package app.di2;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

import dagger.internal.Preconditions;

/**
 * This class is responsible for providing the dispatcher created by the CoroutineProvider module.
 */
public final class DispatcherFactory implements Provider<CoroutineDispatcher> {
    private final CoroutineProvider module;

    /**
     * Creates the factory for the given module.
     * @param module An instance of CoroutineProvider.
     */
    public DispatcherFactory(CoroutineProvider module) {
        this.module = module;
    }

    /**
     * This function creates a new instance of DispatcherFactory.
     * @param module An instance of CoroutineProvider.
     * @return A new instance of DispatcherFactory.
     */
    public static DispatcherFactory create(CoroutineProvider module) {
        return new DispatcherFactory(module);
    }

    /**
     * This function provides the dispatcher.
     * @param module An instance of CoroutineProvider.
     * @return The dispatcher, checked to be non-null.
     */
    public static CoroutineDispatcher provideDispatcher(CoroutineProvider module) {
        // Every call reaches createMainDispatcher anew and no result is cached here. A single
        // shared dispatcher therefore relies on the module returning one.
        return Preconditions.checkNotNullFromProvides(module.createMainDispatcher());
    }

    /**
     * This function returns the dispatcher.
     * @return The dispatcher.
     */
    @Override
    public CoroutineDispatcher get() {
        return provideDispatcher(module);
    }
}
