/*
 * Supplies a ContentResolver derived from the Application. Each get() first asks
 * applicationProvider for an Application, then hands it with the module to the static
 * provideContentResolver. That method calls the module's provideContentResolver, and a null result
 * becomes a NullPointerException through Preconditions.checkNotNullFromProvides.
 */
package app.di;

import android.app.Application;
import android.content.ContentResolver;

import app.norvator.tv.norvator.ExApplicationModule;

import javax.inject.Provider;
import dagger.internal.Preconditions;

public final class ContentResolverFactory implements Provider<ContentResolver> {
    /**
     * Read on every get(), so this factory keeps no Application of its own and uses whatever the
     * provider returns at that moment.
     */
    private final Provider<Application> applicationProvider;
    private final ExApplicationModule module;

    public ContentResolverFactory(ExApplicationModule exApplicationModule, Provider<Application> applicationProvider) {
        this.module = exApplicationModule;
        this.applicationProvider = applicationProvider;
    }

    public static ContentResolverFactory create(ExApplicationModule exApplicationModule, Provider<Application> applicationProvider) {
        return new ContentResolverFactory(exApplicationModule, applicationProvider);
    }

    public static ContentResolver provideContentResolver(ExApplicationModule exApplicationModule, Application application) {
        return Preconditions.checkNotNullFromProvides(exApplicationModule.provideContentResolver(application));
    }

    @Override
    public ContentResolver get() {
        return provideContentResolver(this.module, this.applicationProvider.get());
    }
}
