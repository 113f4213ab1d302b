/*
 * Supplies LandingViewModel instances built from eleven dependencies: ConsentManager,
 * UserPreferences, TranslationService, the SSO and demo login classes, LanguageSettings,
 * translation loading and update sources, ZenvotoHelper, BackoffEvent and NotificationSocket. Each
 * dependency comes from its own provider held in a final field. get resolves all eleven on every
 * call and passes them to newInstance, which forwards them to the LandingViewModel constructor.
 */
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

public final class LoginViewModelFactory implements Provider<LandingViewModel> {
    /**
     * The eleven providers are kept in one fixed order, and the constructor, create, newInstance
     * and get all list them in that order. Because the values are passed by position, a change to
     * one list has to be made in all four and must match the LandingViewModel constructor.
     */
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

    public LoginViewModelFactory(Provider<ConsentManager> provisionRepositoryProvider, Provider<UserPreferences> sharedPrefsProvider, Provider<TranslationService> translatorProvider, Provider<SsoLoginRepository> logInUseCaseProvider, Provider<DemoLoginApi> authenticatorProvider, Provider<LanguageSettings> langHelperProvider, Provider<TranslationsLoader> translationsUseCaseProvider, Provider<StringFlowDelegate> newTranslationsEventProvider, Provider<ZenvotoHelper> zenvotoHelperProvider, Provider<BackoffEvent> backoffEventProvider, Provider<NotificationSocket> messageQueueProvider) {
        this.provisionRepositoryProvider = provisionRepositoryProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.translatorProvider = translatorProvider;
        this.logInUseCaseProvider = logInUseCaseProvider;
        this.authenticatorProvider = authenticatorProvider;
        this.langHelperProvider = langHelperProvider;
        this.translationsUseCaseProvider = translationsUseCaseProvider;
        this.newTranslationsEventProvider = newTranslationsEventProvider;
        this.zenvotoHelperProvider = zenvotoHelperProvider;
        this.backoffEventProvider = backoffEventProvider;
        this.messageQueueProvider = messageQueueProvider;
    }

    /**
     * Static counterpart of the constructor; it stores the same providers and resolves none of
     * them.
     */
    public static LoginViewModelFactory create(Provider<ConsentManager> provisionRepositoryProvider, Provider<UserPreferences> sharedPrefsProvider, Provider<TranslationService> translatorProvider, Provider<SsoLoginRepository> logInUseCaseProvider, Provider<DemoLoginApi> authenticatorProvider, Provider<LanguageSettings> langHelperProvider, Provider<TranslationsLoader> translationsUseCaseProvider, Provider<StringFlowDelegate> newTranslationsEventProvider, Provider<ZenvotoHelper> zenvotoHelperProvider, Provider<BackoffEvent> backoffEventProvider, Provider<NotificationSocket> messageQueueProvider) {
        return new LoginViewModelFactory(provisionRepositoryProvider, sharedPrefsProvider, translatorProvider, logInUseCaseProvider, authenticatorProvider, langHelperProvider, translationsUseCaseProvider, newTranslationsEventProvider, zenvotoHelperProvider, backoffEventProvider, messageQueueProvider);
    }

    /**
     * Builds a LandingViewModel directly from dependencies that are already resolved. Each call
     * makes a new instance and checks none of its arguments.
     */
    public static LandingViewModel newInstance(ConsentManager consentManager, UserPreferences userPreferences, TranslationService translationService, SsoLoginRepository ssoLoginRepository, DemoLoginApi demoLoginApi, LanguageSettings languageSettings, TranslationsLoader translationsLoader, StringFlowDelegate stringFlowDelegate, ZenvotoHelper zenvotoHelper, BackoffEvent backoffEvent, NotificationSocket notificationSocket) {
        return new LandingViewModel(consentManager, userPreferences, translationService, ssoLoginRepository, demoLoginApi, languageSettings, translationsLoader, stringFlowDelegate, zenvotoHelper, backoffEvent, notificationSocket);
    }

    @Override
    public LandingViewModel get() {
        // All eleven providers are resolved left to right on every call. A provider that builds a
        // new object each time gives every LandingViewModel its own copy, while one that returns a
        // shared object gives them all the same one.
        return newInstance(this.provisionRepositoryProvider.get(), this.sharedPrefsProvider.get(), this.translatorProvider.get(), this.logInUseCaseProvider.get(), this.authenticatorProvider.get(), this.langHelperProvider.get(), this.translationsUseCaseProvider.get(), this.newTranslationsEventProvider.get(), this.zenvotoHelperProvider.get(), this.backoffEventProvider.get(), this.messageQueueProvider.get());
    }
}
