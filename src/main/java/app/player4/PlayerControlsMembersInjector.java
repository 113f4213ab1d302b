/*
 * Writes a TranslationService into the translator field of an already constructed
 * PlayerControlsView, so the view gets it after construction.
 */
package app.player4;

import app.di3.TranslationService;

import app.norvator.tv.norvator.player.ui.controls.PlayerControlsView;

import javax.inject.Provider;

public final class PlayerControlsMembersInjector {
  private Provider<TranslationService> translatorProvider;

  public static void injectTranslator(final PlayerControlsView instance, final TranslationService translator) {
    instance.translator = translator;
  }
}
