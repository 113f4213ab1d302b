package app.cast.module;

import android.app.Application;

import androidx.mediarouter.media.MediaRouter;

import gd.a_2;

import xb.e_2;

/**
 * Supplies the MediaRouter that the module obtains for the application.
 */
public final class MediaRouterFactory implements a_2<MediaRouter> {
    private final CastControllerModule module;

    private final a_2<Application> applicationProvider;

    public MediaRouterFactory(CastControllerModule module, a_2<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static MediaRouterFactory create(CastControllerModule module, a_2<Application> applicationProvider) {
        return new MediaRouterFactory(module, applicationProvider);
    }

    /**
     * The result passes through e_2.e before it reaches the caller. get() takes this same path, so
     * both routes agree.
     */
    public static MediaRouter provideMediaRouter(CastControllerModule instance, Application application) {
        return e_2.e(instance.getMediaRouter(application));
    }

    @Override
    public MediaRouter get() {
        return provideMediaRouter(module, applicationProvider.get());
    }

}
