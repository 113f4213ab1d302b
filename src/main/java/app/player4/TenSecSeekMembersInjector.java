/*
 * Writes a TranslationService into the translator field of an already constructed TenSecSeekView,
 * so the view gets it after construction.
 */
package app.player4;

import app.di3.TranslationService;

import app.norvator.tv.norvator.player.ui.controls.TenSecSeekView;

import javax.inject.Provider;

public final class TenSecSeekMembersInjector {
  private Provider<TranslationService> translatorProvider;

  public static void injectTranslator(final TenSecSeekView instance,
      final TranslationService translator) {
    instance.translator = translator;
  }
}
