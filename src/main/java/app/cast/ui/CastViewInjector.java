/*
 * Writes dependencies straight into three fields of a CastView, one static method per field, so
 * the caller chooses when and in what order each is set.
 */
package app.cast.ui;

import app.norvator.tv.norvator.cast.CastView;

import javax.inject.Provider;

import app.di3.TranslationService;

import app.cast.CastViewModel;

public final class CastViewInjector {
    private Provider<CastViewController> castControllerProvider;

    private Provider<CastViewModel> castDeviceControllerProvider;

    private Provider<TranslationService> translatorProvider;

    /**
     * Replaces whatever controller the view held; the value is stored as given, null included.
     */
    public static void injectCastController(CastView instance, CastViewController castController) {
        instance.castController = castController;
    }

    public static void injectCastDeviceController(CastView instance,
            CastViewModel castDeviceController) {
        instance.castDeviceController = castDeviceController;
    }

    public static void injectTranslator(CastView instance, TranslationService translator) {
        instance.translator = translator;
    }
}
