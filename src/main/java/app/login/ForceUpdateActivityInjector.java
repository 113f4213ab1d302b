/*
 * Holds a static helper that writes a TranslationService straight into the translator field of a
 * ForceUpdateActivity instance.
 */
package app.login;

import app.norvator.tv.norvator.login.ForceUpdateActivity;

import app.di3.TranslationService;

import javax.inject.Provider;

public final class ForceUpdateActivityInjector {
    private Provider<TranslationService> translatorProvider;

    public static void injectTranslator(ForceUpdateActivity instance, TranslationService translator) {
        instance.translator = translator;
    }
}
