/*
 * Sets a MemberEditFragment's translator field to the given TranslationService through a static
 * call; a null argument is stored as is, and repeated calls overwrite the field.
 */
package app.member.ui;

import app.di3.TranslationService;

import javax.inject.Provider;

/**
 * Injects the translator of {@link MemberEditFragment}.
 */
public final class TranslatorMembersInjector {
  private Provider<TranslationService> translatorProvider;

  public static void injectTranslator(final MemberEditFragment instance,
      final TranslationService translator) {
    instance.translator = translator;
  }
}
