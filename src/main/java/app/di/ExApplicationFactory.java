/*
 * Turns the Application from applicationProvider into an ExApplication by way of the module's
 * provideExApplication. get() resolves the Application, then calls the static
 * provideExApplication. That method rejects a null module result with a NullPointerException from
 * Preconditions.checkNotNullFromProvides.
 */
package app.di;

import android.app.Application;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.ExApplicationModule;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class ExApplicationFactory implements Provider<ExApplication> {
    private final Provider<Application> applicationProvider;
    private final ExApplicationModule module;

    public ExApplicationFactory(ExApplicationModule exApplicationModule, Provider<Application> applicationProvider) {
        this.module = exApplicationModule;
        this.applicationProvider = applicationProvider;
    }

    public static ExApplicationFactory create(ExApplicationModule exApplicationModule, Provider<Application> applicationProvider) {
        return new ExApplicationFactory(exApplicationModule, applicationProvider);
    }

    /**
     * Can be called without a factory instance when the caller already has both the module and an
     * Application. No cast happens here; the conversion is done entirely by the module.
     */
    public static ExApplication provideExApplication(ExApplicationModule exApplicationModule, Application application) {
        return Preconditions.checkNotNullFromProvides(exApplicationModule.provideExApplication(application));
    }

    @Override
    public ExApplication get() {
        return provideExApplication(this.module, this.applicationProvider.get());
    }
}
