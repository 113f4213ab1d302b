package app.player2;

import android.app.Application;

import app.cast.injection.ChromecastView;

import app.chromecast.CastController;

import com.google.android.gms.cast.framework.CastContext;

import app.config.FeatureConfig;

import gd.a_2;

/**
 * Builds MirrorPlayerProvider from five dependencies. Nothing is resolved when the factory is
 * created; CastContext and the rest are requested only when get() is called.
 */
public final class CastPlayerFactory implements a_2<MirrorPlayerProvider> {
    private final a_2<CastController> mirrorHandlerProvider;
    private final a_2<Application> applicationProvider;
    private final a_2<CastContext> castContextProvider;
    private final a_2<FeatureConfig> flavorConstantsProvider;
    private final a_2<ChromecastView> chromecastPlayerControllerProvider;

    public CastPlayerFactory(a_2<CastController> mirrorHandlerProvider,
                             a_2<Application> applicationProvider,
                             a_2<CastContext> castContextProvider,
                             a_2<FeatureConfig> flavorConstantsProvider,
                             a_2<ChromecastView> chromecastPlayerControllerProvider) {
        this.mirrorHandlerProvider = mirrorHandlerProvider;
        this.applicationProvider = applicationProvider;
        this.castContextProvider = castContextProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.chromecastPlayerControllerProvider = chromecastPlayerControllerProvider;
    }

    /**
     * Static counterpart of the constructor, with the same argument order.
     */
    public static CastPlayerFactory create(a_2<CastController> mirrorHandlerProvider,
                                           a_2<Application> applicationProvider,
                                           a_2<CastContext> castContextProvider,
                                           a_2<FeatureConfig> flavorConstantsProvider,
                                           a_2<ChromecastView> chromecastPlayerControllerProvider) {
        return new CastPlayerFactory(mirrorHandlerProvider,
                applicationProvider,
                castContextProvider,
                flavorConstantsProvider,
                chromecastPlayerControllerProvider);
    }

    /**
     * Parameter order matches MirrorPlayerProvider's constructor. All five objects are passed
     * through untouched.
     */
    public static MirrorPlayerProvider newInstance(CastController mirrorHandler,
                                                   Application application,
                                                   CastContext castContext,
                                                   FeatureConfig flavorConstants,
                                                   ChromecastView chromecastPlayerController) {
        return new MirrorPlayerProvider(mirrorHandler,
                application,
                castContext,
                flavorConstants,
                chromecastPlayerController);
    }

    @Override
    public MirrorPlayerProvider get() {
        // Every call fetches all five dependencies and returns a new MirrorPlayerProvider. Nothing
        // is cached, so a caller that needs one shared instance must keep the result.
        return newInstance(mirrorHandlerProvider.get(),
                applicationProvider.get(),
                castContextProvider.get(),
                flavorConstantsProvider.get(),
                chromecastPlayerControllerProvider.get());
    }
}
