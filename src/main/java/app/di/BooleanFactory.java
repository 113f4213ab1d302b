/*
 * Answers, on each call, the module's provideIsTvDevice check for an Application obtained from a
 * second provider. get() resolves the Application first, then passes it with the module to the
 * static provideBoolean.
 */
package app.di;

import android.app.Application;

import app.norvator.tv.norvator.ExApplicationModule;

import javax.inject.Provider;

public final class BooleanFactory implements Provider<Boolean> {
    private final Provider<Application> applicationProvider;
    private final ExApplicationModule module;

    public BooleanFactory(ExApplicationModule exApplicationModule, Provider<Application> applicationProvider) {
        this.module = exApplicationModule;
        this.applicationProvider = applicationProvider;
    }

    public static BooleanFactory create(ExApplicationModule exApplicationModule, Provider<Application> applicationProvider) {
        return new BooleanFactory(exApplicationModule, applicationProvider);
    }

    /**
     * Returns a primitive with no Preconditions null check, and get() autoboxes it into a Boolean.
     * Because nothing is stored, every get() asks the module again.
     */
    public static boolean provideBoolean(ExApplicationModule exApplicationModule, Application application) {
        return exApplicationModule.provideIsTvDevice(application);
    }

    @Override
    public Boolean get() {
        return provideBoolean(this.module, this.applicationProvider.get());
    }
}
