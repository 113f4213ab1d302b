package app.player4;

import app.di3.Translator;

import app.norvator.tv.norvator.player.ui.controls.PlayerControlsView;

import javax.inject.Provider;

public final class PlayerControlsMembersInjector {
  private Provider<Translator> translatorProvider;

  /**
   * Assigns the field directly, replacing any translator the view already held.
   */
  public static void injectTranslator(final PlayerControlsView instance, final Translator translator) {
    instance.translator = translator;
  }
}
