package app.player4;

import app.di3.Translator;

import app.norvator.tv.norvator.player.ui.controls.PlayerControlsView;

import gd.a_2;

public final class PlayerControlsMembersInjector {
  private a_2<Translator> translatorProvider;

  /**
   * Assigns the field directly, replacing any translator the view already held.
   */
  public static void injectTranslator(final PlayerControlsView instance, final Translator translator) {
    instance.translator = translator;
  }
}
