/*
 * Supplies MirrorPlayerProvider instances for dependency injection from five providers: a
 * CastController, the Application, the Cast framework CastContext, a FeatureConfig and a
 * ChromecastView. The providers are kept in final fields. get resolves each of them on every call
 * and forwards the results to newInstance, which calls the MirrorPlayerProvider constructor, so no
 * dependency, the CastContext included, is looked up before get is invoked.
 */
package app.player2;

import android.app.Application;

import app.cast.injection.ChromecastView;

import app.chromecast.CastController;

import com.google.android.gms.cast.framework.CastContext;

import app.config.FeatureConfig;

import javax.inject.Provider;

public final class CastPlayerFactory implements Provider<MirrorPlayerProvider> {
    /**
     * The five providers are held in the same order as the arguments of the constructor, create,
     * newInstance and get. All four pass them by position, so a change to the order has to be made
     * in every one of them.
     */
    private final Provider<CastController> mirrorHandlerProvider;
    private final Provider<Application> applicationProvider;
    private final Provider<CastContext> castContextProvider;
    private final Provider<FeatureConfig> flavorConstantsProvider;
    private final Provider<ChromecastView> chromecastPlayerControllerProvider;

    public CastPlayerFactory(Provider<CastController> mirrorHandlerProvider,
                             Provider<Application> applicationProvider,
                             Provider<CastContext> castContextProvider,
                             Provider<FeatureConfig> flavorConstantsProvider,
                             Provider<ChromecastView> chromecastPlayerControllerProvider) {
        this.mirrorHandlerProvider = mirrorHandlerProvider;
        this.applicationProvider = applicationProvider;
        this.castContextProvider = castContextProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.chromecastPlayerControllerProvider = chromecastPlayerControllerProvider;
    }

    public static CastPlayerFactory create(Provider<CastController> mirrorHandlerProvider,
                                           Provider<Application> applicationProvider,
                                           Provider<CastContext> castContextProvider,
                                           Provider<FeatureConfig> flavorConstantsProvider,
                                           Provider<ChromecastView> chromecastPlayerControllerProvider) {
        return new CastPlayerFactory(mirrorHandlerProvider,
                applicationProvider,
                castContextProvider,
                flavorConstantsProvider,
                chromecastPlayerControllerProvider);
    }

    /**
     * Lets callers that already hold the dependencies build a MirrorPlayerProvider without
     * providers. Each call constructs a new instance and checks none of its arguments.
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
        // get builds a new MirrorPlayerProvider each time, so reuse of one instance across callers
        // has to come from the caller keeping the result, not from this method.
        return newInstance(mirrorHandlerProvider.get(),
                applicationProvider.get(),
                castContextProvider.get(),
                flavorConstantsProvider.get(),
                chromecastPlayerControllerProvider.get());
    }
}
