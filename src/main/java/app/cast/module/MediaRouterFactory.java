/*
 * Returns the MediaRouter that CastControllerModule.getMediaRouter gives for the Application
 * supplied by the injected provider.
 */
package app.cast.module;

import android.app.Application;

import androidx.mediarouter.media.MediaRouter;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class MediaRouterFactory implements Provider<MediaRouter> {
    private final CastControllerModule module;

    /**
     * Queried on every get(), so the factory keeps no Application reference of its own between
     * calls.
     */
    private final Provider<Application> applicationProvider;

    public MediaRouterFactory(CastControllerModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    /**
     * Static creator equivalent to the constructor; it caches nothing, so each call yields a new
     * factory.
     */
    public static MediaRouterFactory create(CastControllerModule module, Provider<Application> applicationProvider) {
        return new MediaRouterFactory(module, applicationProvider);
    }

    /**
     * The result passes through Preconditions.checkNotNullFromProvides before it reaches the caller. get() takes this same path, so
     * both routes agree.
     */
    public static MediaRouter provideMediaRouter(CastControllerModule instance, Application application) {
        return Preconditions.checkNotNullFromProvides(instance.getMediaRouter(application));
    }

    @Override
    public MediaRouter get() {
        // Any failure in the application provider propagates before the module is called.
        return provideMediaRouter(module, applicationProvider.get());
    }

}
