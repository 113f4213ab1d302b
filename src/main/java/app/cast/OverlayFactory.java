/*
 * Supplies CastDevicePopup objects by delegating to the createPopup method of a
 * CastDevicePopupFactory module. The module is fed a CastViewModel, a WindowManager and a
 * TranslationService taken from stored providers. get() resolves the three providers on each call,
 * and provideOverlay rejects a null popup.
 */
package app.cast;

import android.view.WindowManager;

import app.di3.TranslationService;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class OverlayFactory implements Provider<CastDevicePopup> {
  private CastDevicePopupFactory module;

  private Provider<CastViewModel> castDeviceControllerProvider;

  private Provider<WindowManager> windowManagerProvider;

  private Provider<TranslationService> translatorProvider;

  public OverlayFactory(CastDevicePopupFactory module,
      Provider<CastViewModel> castDeviceControllerProvider,
      Provider<WindowManager> windowManagerProvider,
      Provider<TranslationService> translatorProvider) {
    this.module = module;
    this.castDeviceControllerProvider = castDeviceControllerProvider;
    this.windowManagerProvider = windowManagerProvider;
    this.translatorProvider = translatorProvider;
  }

  public static CastDevicePopup provideOverlay(CastDevicePopupFactory module,
      CastViewModel castDeviceController, WindowManager windowManager,
      TranslationService translator) {
    // Preconditions.checkNotNull turns a null result from createPopup into a NullPointerException
    // here, rather than later where the popup is used.
    return Preconditions.checkNotNull(module.createPopup(castDeviceController, windowManager, translator));
  }

  @Override
  public CastDevicePopup get() {
    return provideOverlay(module, castDeviceControllerProvider.get(), windowManagerProvider.get(), translatorProvider.get());
  }
}
