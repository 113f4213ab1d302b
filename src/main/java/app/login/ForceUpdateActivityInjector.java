package app.login;

import app.norvator.tv.norvator.login.ForceUpdateActivity;

import app.di3.Translator;

import javax.inject.Provider;

public final class ForceUpdateActivityInjector {
    private Provider<Translator> translatorProvider;

    /**
     * LoginActivity's translator field must stay public, as this class is in another package.
     */
    public static void injectTranslator(ForceUpdateActivity instance, Translator translator) {
        instance.translator = translator;
    }
}
