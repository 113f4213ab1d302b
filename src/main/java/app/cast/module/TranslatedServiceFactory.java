/*
 * Builds the CastController through CastControllerModule.createCastManager from an Application, a
 * TranslationService and a FeatureConfig. get() pulls all three from their providers in argument
 * order (application, then translator, then config) and hands them to the static
 * provideTranslatedService, which rejects a null result. The factory holds only providers, so each
 * get() resolves the dependencies again and asks the module for a controller again.
 */
package app.cast.module;

import android.app.Application;

import app.chromecast.CastController;
import app.config.FeatureConfig;
import app.di3.TranslationService;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class TranslatedServiceFactory implements Provider<CastController> {
    private final CastControllerModule module;

    private final Provider<Application> applicationProvider;

    private final Provider<TranslationService> translatorProvider;

    private final Provider<FeatureConfig> flavorConstantsProvider;

    public TranslatedServiceFactory(CastControllerModule module,
                                    Provider<Application> applicationProvider,
                                    Provider<TranslationService> translatorProvider,
                                    Provider<FeatureConfig> flavorConstantsProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.translatorProvider = translatorProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
    }

    public static TranslatedServiceFactory create(CastControllerModule module,
                                                  Provider<Application> applicationProvider,
                                                  Provider<TranslationService> translatorProvider,
                                                  Provider<FeatureConfig> flavorConstantsProvider) {
        // Static creator used in place of the constructor; it passes the four arguments unchanged
        // and caches nothing.
        return new TranslatedServiceFactory(module, applicationProvider,
                translatorProvider, flavorConstantsProvider);
    }

    public static CastController provideTranslatedService(CastControllerModule instance,
                                                        Application application,
                                                        TranslationService translator,
                                                        FeatureConfig flavorConstants) {
        // checkNotNullFromProvides throws NullPointerException if createCastManager returns null,
        // so callers of either path never see null.
        return Preconditions.checkNotNullFromProvides(instance.createCastManager
                (application, translator, flavorConstants));
    }

    @Override
    public CastController get() {
        // A failure in any provider aborts the call before later providers are queried or the
        // module is called.
        return provideTranslatedService(module, applicationProvider.get(),
                translatorProvider.get(), flavorConstantsProvider.get());
    }

}
