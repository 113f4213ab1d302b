package app.di;

import android.app.Application;

import app.norvator.tv.norvator.ExApplication;
import app.norvator.tv.norvator.ExApplicationModule;

import gd.a_2;
import xb.e_2;

public final class ExApplicationFactory implements a_2<ExApplication> {
    private final a_2<Application> applicationProvider;
    private final ExApplicationModule module;

    public ExApplicationFactory(ExApplicationModule exApplicationModule, a_2<Application> provider) {
        this.module = exApplicationModule;
        this.applicationProvider = provider;
    }

    public static ExApplicationFactory create(ExApplicationModule exApplicationModule, a_2<Application> provider) {
        return new ExApplicationFactory(exApplicationModule, provider);
    }

    public static ExApplication provideExApplication(ExApplicationModule exApplicationModule, Application application) {
        return e_2.e(exApplicationModule.provideExApplication(application));
    }

    @Override
    public ExApplication get() {
        // Each get() first asks applicationProvider for an Application and hands it to the module.
        // The module receives whatever that provider returns at the time of the call.
        return provideExApplication(this.module, this.applicationProvider.get());
    }
}
