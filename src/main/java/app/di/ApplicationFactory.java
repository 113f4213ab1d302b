/*
 * Supplies the Application held by an ExApplicationModule through the javax.inject Provider
 * interface. get() passes the stored module to the static provideApplication, which reads
 * getApplication(). If that returns null, Preconditions.checkNotNullFromProvides throws a
 * NullPointerException instead of handing the null out.
 */
package app.di;

import android.app.Application;

import app.norvator.tv.norvator.ExApplicationModule;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class ApplicationFactory implements Provider<Application> {
    private final ExApplicationModule module;

    public ApplicationFactory(ExApplicationModule exApplicationModule) {
        this.module = exApplicationModule;
    }

    public static ApplicationFactory create(ExApplicationModule exApplicationModule) {
        return new ApplicationFactory(exApplicationModule);
    }

    public static Application provideApplication(ExApplicationModule exApplicationModule) {
        return Preconditions.checkNotNullFromProvides(exApplicationModule.getApplication());
    }

    @Override
    public Application get() {
        return provideApplication(this.module);
    }
}
