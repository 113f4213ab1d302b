/*
 * Supplies DownloadServiceController objects for injection: get() asks the stored Application
 * provider for an Application and passes it to newInstance, the static path that callers already
 * holding an Application can use directly.
 */
package app.download4;

import android.app.Application;

import javax.inject.Provider;

public final class ApplicationStoreFactory implements Provider {
    private final Provider<Application> applicationProvider;

    public ApplicationStoreFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    public static ApplicationStoreFactory create(Provider<Application> applicationProvider) {
        return new ApplicationStoreFactory(applicationProvider);
    }

    public static DownloadServiceController newInstance(Application application) {
        return new DownloadServiceController(application);
    }

    @Override
    public DownloadServiceController get() {
        // A new controller is built on every call.
        return newInstance(applicationProvider.get());
    }
}
