/*
 * Supplies a Boolean computed by CastControllerModule.isPlayServicesAvailable for the Application
 * taken from the injected provider. Each get() call asks the application provider again and
 * recomputes the flag, because nothing is cached here.
 */
package app.cast.module;

import android.app.Application;

import javax.inject.Provider;

public final class ApplicationFlagFactory implements Provider<Boolean> {
    private final CastControllerModule module;

    private final Provider<Application> applicationProvider;

    public ApplicationFlagFactory(CastControllerModule module,
                                  Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static ApplicationFlagFactory create(CastControllerModule module,
                                                Provider<Application> applicationProvider) {
        return new ApplicationFlagFactory(module, applicationProvider);
    }

    /**
     * Returns a primitive boolean with no null check, unlike the object-returning factories in
     * this package; get() boxes it into a Boolean.
     */
    public static boolean provideApplicationFlag(CastControllerModule instance,
                                                 Application application) {
        return instance.isPlayServicesAvailable(application);
    }

    @Override
    public Boolean get() {
        return provideApplicationFlag(module, applicationProvider.get());
    }

}
