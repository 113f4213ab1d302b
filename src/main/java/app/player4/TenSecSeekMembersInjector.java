package app.player4;

import app.di3.Translator;

import app.norvator.tv.norvator.player.ui.controls.TenSecSeekView;

import gd.a_2;

public final class TenSecSeekMembersInjector {
  private a_2<Translator> translatorProvider;

  /**
   * Assigns directly, replacing whatever translator the view held before.
   */
  public static void injectTranslator(final TenSecSeekView instance,
      final Translator translator) {
    instance.translator = translator;
  }
}
