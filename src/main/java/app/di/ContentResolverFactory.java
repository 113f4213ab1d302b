package app.di;

import android.app.Application;
import android.content.ContentResolver;

import app.norvator.tv.norvator.ExApplicationModule;

import gd.a_2;
import xb.e_2;

public final class ContentResolverFactory implements a_2<ContentResolver> {
    private final a_2<Application> applicationProvider;
    private final ExApplicationModule module;

    /**
     * Keeps the provider rather than an Application, which defers that lookup until get().
     */
    public ContentResolverFactory(ExApplicationModule exApplicationModule, a_2<Application> provider) {
        this.module = exApplicationModule;
        this.applicationProvider = provider;
    }

    public static ContentResolverFactory create(ExApplicationModule exApplicationModule, a_2<Application> provider) {
        return new ContentResolverFactory(exApplicationModule, provider);
    }

    public static ContentResolver provideContentResolver(ExApplicationModule exApplicationModule, Application application) {
        return e_2.e(exApplicationModule.provideContentResolver(application));
    }

    @Override
    public ContentResolver get() {
        // The Application is fetched on every get(), before the module call, so each
        // ContentResolver request also makes one Application request.
        return provideContentResolver(this.module, this.applicationProvider.get());
    }
}
