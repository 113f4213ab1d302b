/*
 * Yields a String that the module derives from a ContentResolver through provideDeviceName. get()
 * fetches the resolver from contentResolverProvider and passes it with the module to the static
 * provideResolvedString. The string is therefore computed again on every call.
 */
package app.di;

import android.content.ContentResolver;

import app.norvator.tv.norvator.ExApplicationModule;

import javax.inject.Provider;

public final class ResolvedStringFactory implements Provider<String> {
    /**
     * Called once per get(). If it throws, provideDeviceName is never reached.
     */
    private final Provider<ContentResolver> contentResolverProvider;
    private final ExApplicationModule module;

    public ResolvedStringFactory(ExApplicationModule exApplicationModule, Provider<ContentResolver> contentResolverProvider) {
        this.module = exApplicationModule;
        this.contentResolverProvider = contentResolverProvider;
    }

    public static ResolvedStringFactory create(ExApplicationModule exApplicationModule, Provider<ContentResolver> contentResolverProvider) {
        return new ResolvedStringFactory(exApplicationModule, contentResolverProvider);
    }

    public static String provideResolvedString(ExApplicationModule exApplicationModule, ContentResolver contentResolver) {
        // Unlike most factories here, this returns the module's result directly without passing it
        // through Preconditions.checkNotNullFromProvides. get() therefore returns exactly what provideResolvedString yields for the
        // resolver.
        return exApplicationModule.provideDeviceName(contentResolver);
    }

    @Override
    public String get() {
        return provideResolvedString(this.module, this.contentResolverProvider.get());
    }
}
