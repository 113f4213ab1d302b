package app.login;

import app.norvator.tv.norvator.login.ForceUpdateActivity;

import app.di3.Translator;

import gd.a_2;

public final class ForceUpdateActivityInjector {
    private a_2<Translator> translatorProvider;

    /**
     * LoginActivity's translator field must stay public, as this class is in another package.
     */
    public static void injectTranslator(ForceUpdateActivity instance, Translator translator) {
        instance.translator = translator;
    }
}
