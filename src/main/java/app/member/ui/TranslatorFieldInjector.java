/*
 * Its static injectTranslator writes the given TranslationService into a
 * MemberAvatarPickerFragment's translator field, replacing any value already there, with no null
 * check.
 */
package app.member.ui;

import app.di3.TranslationService;

import javax.inject.Provider;

/**
 * Injects the translator of {@link MemberAvatarPickerFragment}.
 */
public final class TranslatorFieldInjector {
  private Provider<TranslationService> translatorProvider;

  public static void injectTranslator(final MemberAvatarPickerFragment instance,
      final TranslationService translator) {
    instance.translator = translator;
  }
}
