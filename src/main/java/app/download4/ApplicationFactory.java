/*
 * Supplies PauseDownloadUseCase objects for injection: get() pulls an Application from the wrapped
 * provider and hands it to newInstance, which constructs a fresh use case on each call.
 */
package app.download4;

import android.app.Application;

import javax.inject.Provider;

public final class ApplicationFactory implements Provider {
    private final Provider<Application> applicationProvider;

    public ApplicationFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    public static ApplicationFactory create(Provider<Application> applicationProvider) {
        return new ApplicationFactory(applicationProvider);
    }

    public static PauseDownloadUseCase newInstance(Application application) {
        return new PauseDownloadUseCase(application);
    }

    @Override
    public PauseDownloadUseCase get() {
        // Nothing is cached here, so every get() yields a new use case.
        return newInstance(applicationProvider.get());
    }
}
