/*
 * Gives a TopComponentToolbar its member icon binder and translation service by direct field
 * assignment, one static method per field.
 */
package app.base2;

import app.norvator.tv.norvator.tvapi.TopComponentToolbar;

import app.ui.membericon.MemberIconBinder;

import app.di3.TranslationService;

import javax.inject.Provider;

public final class ToolbarInjector {
  private Provider<MemberIconBinder> iconProvider;

  private Provider<TranslationService> translatorProvider;

  /**
   * Replaces any earlier binder without a null check.
   */
  public static void injectIcon(TopComponentToolbar instance,
      MemberIconBinder icon) {
    instance.icon = icon;
  }

  public static void injectTranslator(TopComponentToolbar instance,
      TranslationService translator) {
    instance.translator = translator;
  }
}
