package landing;

import api.ConsentManager;

import app.auth.DemoLoginApi;

import app.auth.SsoLoginRepository;

import app.base2.BackoffEvent;

import app.zenvoto.ZenvotoHelper;

import gd.a_2;

import app.language.LanguageSettings;

import app.messagequeue.NotificationSocket;

import app.prefs2.UserPreferences;

import app.translations.StringFlowDelegate;

import app.translations.TranslationsLoader;

import app.di3.TranslationService;

/**
 * Builds LandingViewModel from eleven dependencies. Field names differ from the supplied types
 * (langHelperProvider supplies LanguageSettings), so match by type, not name, when editing.
 */
public final class LoginViewModelFactory implements a_2<LandingViewModel> {
    private final a_2<ConsentManager> provisionRepositoryProvider;
    private final a_2<UserPreferences> sharedPrefsProvider;
    private final a_2<TranslationService> translatorProvider;
    private final a_2<SsoLoginRepository> logInUseCaseProvider;
    private final a_2<DemoLoginApi> authenticatorProvider;
    private final a_2<LanguageSettings> langHelperProvider;
    private final a_2<TranslationsLoader> translationsUseCaseProvider;
    private final a_2<StringFlowDelegate> newTranslationsEventProvider;
    private final a_2<ZenvotoHelper> zenvotoHelperProvider;
    private final a_2<BackoffEvent> backoffEventProvider;
    private final a_2<NotificationSocket> messageQueueProvider;

    /**
     * Position is the only link between argument and field. provider through provider11 must line
     * up with the field list above.
     */
    public LoginViewModelFactory(a_2<ConsentManager> provider, a_2<UserPreferences> provider2, a_2<TranslationService> provider3, a_2<SsoLoginRepository> provider4, a_2<DemoLoginApi> provider5, a_2<LanguageSettings> provider6, a_2<TranslationsLoader> provider7, a_2<StringFlowDelegate> provider8, a_2<ZenvotoHelper> provider9, a_2<BackoffEvent> provider10, a_2<NotificationSocket> provider11) {
        this.provisionRepositoryProvider = provider;
        this.sharedPrefsProvider = provider2;
        this.translatorProvider = provider3;
        this.logInUseCaseProvider = provider4;
        this.authenticatorProvider = provider5;
        this.langHelperProvider = provider6;
        this.translationsUseCaseProvider = provider7;
        this.newTranslationsEventProvider = provider8;
        this.zenvotoHelperProvider = provider9;
        this.backoffEventProvider = provider10;
        this.messageQueueProvider = provider11;
    }

    public static LoginViewModelFactory create(a_2<ConsentManager> provider, a_2<UserPreferences> provider2, a_2<TranslationService> provider3, a_2<SsoLoginRepository> provider4, a_2<DemoLoginApi> provider5, a_2<LanguageSettings> provider6, a_2<TranslationsLoader> provider7, a_2<StringFlowDelegate> provider8, a_2<ZenvotoHelper> provider9, a_2<BackoffEvent> provider10, a_2<NotificationSocket> provider11) {
        return new LoginViewModelFactory(provider, provider2, provider3, provider4, provider5, provider6, provider7, provider8, provider9, provider10, provider11);
    }

    /**
     * Argument order mirrors LandingViewModel's constructor. All eleven parameter types are
     * distinct, so a misplaced argument fails to compile instead of silently swapping values.
     */
    public static LandingViewModel newInstance(ConsentManager consentManager, UserPreferences userPreferences, TranslationService translationService, SsoLoginRepository ssoLoginRepository, DemoLoginApi demoLoginApi, LanguageSettings languageSettings, TranslationsLoader translationsLoader, StringFlowDelegate stringFlowDelegate, ZenvotoHelper zenvotoHelper, BackoffEvent backoffEvent, NotificationSocket notificationSocket) {
        return new LandingViewModel(consentManager, userPreferences, translationService, ssoLoginRepository, demoLoginApi, languageSettings, translationsLoader, stringFlowDelegate, zenvotoHelper, backoffEvent, notificationSocket);
    }

    @Override
    public LandingViewModel get() {
        // All eleven dependencies are resolved on every call, and a new view model is returned
        // each time. Nothing is cached.
        return newInstance(this.provisionRepositoryProvider.get(), this.sharedPrefsProvider.get(), this.translatorProvider.get(), this.logInUseCaseProvider.get(), this.authenticatorProvider.get(), this.langHelperProvider.get(), this.translationsUseCaseProvider.get(), this.newTranslationsEventProvider.get(), this.zenvotoHelperProvider.get(), this.backoffEventProvider.get(), this.messageQueueProvider.get());
    }
}
