package landing;

import api.ConsentManager;

import app.auth.DemoLoginApi;

import app.auth.SsoLoginRepository;

import app.base2.BackoffEvent;

import app.zenvoto.ZenvotoHelper;

import javax.inject.Provider;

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
public final class LoginViewModelFactory implements Provider<LandingViewModel> {
    private final Provider<ConsentManager> provisionRepositoryProvider;
    private final Provider<UserPreferences> sharedPrefsProvider;
    private final Provider<TranslationService> translatorProvider;
    private final Provider<SsoLoginRepository> logInUseCaseProvider;
    private final Provider<DemoLoginApi> authenticatorProvider;
    private final Provider<LanguageSettings> langHelperProvider;
    private final Provider<TranslationsLoader> translationsUseCaseProvider;
    private final Provider<StringFlowDelegate> newTranslationsEventProvider;
    private final Provider<ZenvotoHelper> zenvotoHelperProvider;
    private final Provider<BackoffEvent> backoffEventProvider;
    private final Provider<NotificationSocket> messageQueueProvider;

    /**
     * Position is the only link between argument and field. provider through provider11 must line
     * up with the field list above.
     */
    public LoginViewModelFactory(Provider<ConsentManager> provider, Provider<UserPreferences> provider2, Provider<TranslationService> provider3, Provider<SsoLoginRepository> provider4, Provider<DemoLoginApi> provider5, Provider<LanguageSettings> provider6, Provider<TranslationsLoader> provider7, Provider<StringFlowDelegate> provider8, Provider<ZenvotoHelper> provider9, Provider<BackoffEvent> provider10, Provider<NotificationSocket> provider11) {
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

    public static LoginViewModelFactory create(Provider<ConsentManager> provider, Provider<UserPreferences> provider2, Provider<TranslationService> provider3, Provider<SsoLoginRepository> provider4, Provider<DemoLoginApi> provider5, Provider<LanguageSettings> provider6, Provider<TranslationsLoader> provider7, Provider<StringFlowDelegate> provider8, Provider<ZenvotoHelper> provider9, Provider<BackoffEvent> provider10, Provider<NotificationSocket> provider11) {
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
