/*
 * Assigns a TranslationService and a FeatureConfig directly into fields of an already constructed
 * PlayerToolbarView. It does this through two independent static methods, each of which sets one
 * field, so they can be called in either order.
 */
package app.player4;

import app.config.FeatureConfig;

import app.di3.TranslationService;

import app.norvator.tv.norvator.player.ui.controls.PlayerToolbarView;

import javax.inject.Provider;

public final class PlayerToolbarMembersInjector {
  private Provider<TranslationService> translatorProvider;

  private Provider<FeatureConfig> flavorConstantsProvider;

  public static void injectTranslator(final PlayerToolbarView instance,
      final TranslationService translator) {
    instance.translator = translator;
  }

  public static void injectFlavorConstants(final PlayerToolbarView instance,
      final FeatureConfig flavorConstants) {
    instance.flavorConstants = flavorConstants;
  }
}
