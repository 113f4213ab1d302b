/*
 * Exposes the LiveData of CastState that CastControllerModule.getChannelState derives from a
 * CastViewRepository. The repository comes from the injected provider each time get() runs.
 * Whether repeated calls yield a shared LiveData or a new one depends on getChannelState, not on
 * this class.
 */
package app.cast.module;

import androidx.lifecycle.LiveData;

import app.cast.CastState;
import app.cast.CastViewRepository;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class RepositoryLiveDataFactory implements Provider<LiveData<CastState>> {
    private final CastControllerModule module;

    /**
     * Resolved only inside get(), so constructing the factory does not create the repository.
     */
    private final Provider<CastViewRepository> repositoryProvider;

    public RepositoryLiveDataFactory(CastControllerModule module,
                                     Provider<CastViewRepository> repositoryProvider) {
        this.module = module;
        this.repositoryProvider = repositoryProvider;
    }

    /**
     * Creates a new factory on each call; no instance is reused.
     */
    public static RepositoryLiveDataFactory create(CastControllerModule module,
                                                   Provider<CastViewRepository> repositoryProvider) {
        return new RepositoryLiveDataFactory(module, repositoryProvider);
    }

    /**
     * A static entry point that needs no factory instance. get() goes through it, so both paths
     * pass the result through Preconditions.checkNotNullFromProvides.
     */
    public static LiveData<CastState> provideRepositoryLiveData(CastControllerModule instance,
                                                                CastViewRepository repository) {
        return Preconditions.checkNotNullFromProvides(instance.getChannelState(repository));
    }

    @Override
    public LiveData<CastState> get() {
        return provideRepositoryLiveData(module, repositoryProvider.get());
    }

}
