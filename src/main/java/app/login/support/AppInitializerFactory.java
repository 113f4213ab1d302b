package app.login.support;

import api.ConsentManager;

import app.auth.LoginPrefsChecker;

import app.auth.SessionStarter;

import app.auth.SsoLoginController;

import app.auth.SsoLoginRepository;

import app.base2.BackoffEvent;

import app.base2.LogOutEvent;

import app.cache.CacheInvalidator;

import app.config.FeatureConfig;

import app.controllers.ProfileNotifier;

import app.zenvoto.ZenvotoHelper;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

import messaging.token.MessagingTokenRefresher;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Builds LoginViewModel objects by calling its constructor directly. Each of the fourteen
 * dependencies is obtained from a provider held by this factory.
 */
public final class AppInitializerFactory implements Provider<LoginViewModel> {
    /**
     * All fourteen fields are final providers set once in the constructor. Nothing is resolved
     * until get(), so building the factory does not build any dependency.
     */
    private final Provider<ConsentManager> provisionRepositoryProvider;
    private final Provider<UserPreferences> sharedPrefsProvider;
    private final Provider<ProfileNotifier> profileControllerProvider;
    private final Provider<SsoLoginRepository> logInUseCaseProvider;
    private final Provider<LoginPrefsChecker> memberSelectionUseCaseProvider;
    private final Provider<FeatureConfig> flavorConstantsProvider;
    private final Provider<MessagingTokenRefresher> firebaseInitializerProvider;
    /**
     * The dispatcher comes from a provider like every other dependency. The binding supplied to
     * this factory alone decides which dispatcher each LoginViewModel receives.
     */
    private final Provider<CoroutineDispatcher> dispatcherProvider;
    private final Provider<CacheInvalidator> cacheCleanerProvider;
    private final Provider<ZenvotoHelper> zenvotoHelperProvider;
    private final Provider<SsoLoginController> sessionInvalidatorProvider;
    private final Provider<BackoffEvent> backoffEventProvider;
    private final Provider<SessionStarter> backFromLoginUseCaseProvider;
    private final Provider<LogOutEvent> logOutEventProvider;

    /**
     * Creates a new instance of the AppInitializerFactory class.
     * It is responsible for creating new instances of the LoginViewModel class.
     *
     * @param provisionRepositoryProvider The ConsentManager provider.
     * @param sharedPrefsProvider The UserPreferences provider.
     * @param profileControllerProvider The ProfileNotifier provider.
     * @param logInUseCaseProvider The SsoLoginRepository provider.
     * @param memberSelectionUseCaseProvider The LoginPrefsChecker provider.
     * @param flavorConstantsProvider The FeatureConfig provider.
     * @param firebaseInitializerProvider The MessagingTokenRefresher provider.
     * @param dispatcherProvider The dispatcher provider.
     * @param cacheCleanerProvider The CacheInvalidator provider.
     * @param zenvotoHelperProvider The ZenvotoHelper provider.
     * @param sessionInvalidatorProvider The SsoLoginController provider.
     * @param backoffEventProvider The BackoffEvent provider.
     * @param backFromLoginUseCaseProvider The SessionStarter provider.
     * @param logOutEventProvider The LogOutEvent provider.
     */
    public AppInitializerFactory(
            Provider<ConsentManager> provisionRepositoryProvider,
            Provider<UserPreferences> sharedPrefsProvider,
            Provider<ProfileNotifier> profileControllerProvider,
            Provider<SsoLoginRepository> logInUseCaseProvider,
            Provider<LoginPrefsChecker> memberSelectionUseCaseProvider,
            Provider<FeatureConfig> flavorConstantsProvider,
            Provider<MessagingTokenRefresher> firebaseInitializerProvider,
            Provider<CoroutineDispatcher> dispatcherProvider,
            Provider<CacheInvalidator> cacheCleanerProvider,
            Provider<ZenvotoHelper> zenvotoHelperProvider,
            Provider<SsoLoginController> sessionInvalidatorProvider,
            Provider<BackoffEvent> backoffEventProvider,
            Provider<SessionStarter> backFromLoginUseCaseProvider,
            Provider<LogOutEvent> logOutEventProvider) {
        // No argument is checked here. A null provider surfaces as a NullPointerException only
        // when get() reaches it, after the providers before it have already been asked.
        this.provisionRepositoryProvider = provisionRepositoryProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.profileControllerProvider = profileControllerProvider;
        this.logInUseCaseProvider = logInUseCaseProvider;
        this.memberSelectionUseCaseProvider = memberSelectionUseCaseProvider;
        this.flavorConstantsProvider = flavorConstantsProvider;
        this.firebaseInitializerProvider = firebaseInitializerProvider;
        this.dispatcherProvider = dispatcherProvider;
        this.cacheCleanerProvider = cacheCleanerProvider;
        this.zenvotoHelperProvider = zenvotoHelperProvider;
        this.sessionInvalidatorProvider = sessionInvalidatorProvider;
        this.backoffEventProvider = backoffEventProvider;
        this.backFromLoginUseCaseProvider = backFromLoginUseCaseProvider;
        this.logOutEventProvider = logOutEventProvider;
    }

    /**
     * This function creates an instance of the AppInitializerFactory class.
     * It takes in the providers of all dependencies of the LoginViewModel class
     * and returns an instance of the AppInitializerFactory class.
     *
     * @param provisionRepositoryProvider The ConsentManager provider.
     * @param sharedPrefsProvider The UserPreferences provider.
     * @param profileControllerProvider The ProfileNotifier provider.
     * @param logInUseCaseProvider The SsoLoginRepository provider.
     * @param memberSelectionUseCaseProvider The LoginPrefsChecker provider.
     * @param flavorConstantsProvider The FeatureConfig provider.
     * @param firebaseInitializerProvider The MessagingTokenRefresher provider.
     * @param dispatcherProvider The dispatcher provider.
     * @param cacheCleanerProvider The CacheInvalidator provider.
     * @param zenvotoHelperProvider The ZenvotoHelper provider.
     * @param sessionInvalidatorProvider The SsoLoginController provider.
     * @param backoffEventProvider The BackoffEvent provider.
     * @param backFromLoginUseCaseProvider The SessionStarter provider.
     * @param logOutEventProvider The LogOutEvent provider.
     * @return An instance of the AppInitializerFactory class.
     */
    public static AppInitializerFactory create(
            Provider<ConsentManager> provisionRepositoryProvider,
            Provider<UserPreferences> sharedPrefsProvider,
            Provider<ProfileNotifier> profileControllerProvider,
            Provider<SsoLoginRepository> logInUseCaseProvider,
            Provider<LoginPrefsChecker> memberSelectionUseCaseProvider,
            Provider<FeatureConfig> flavorConstantsProvider,
            Provider<MessagingTokenRefresher> firebaseInitializerProvider,
            Provider<CoroutineDispatcher> dispatcherProvider,
            Provider<CacheInvalidator> cacheCleanerProvider,
            Provider<ZenvotoHelper> zenvotoHelperProvider,
            Provider<SsoLoginController> sessionInvalidatorProvider,
            Provider<BackoffEvent> backoffEventProvider,
            Provider<SessionStarter> backFromLoginUseCaseProvider,
            Provider<LogOutEvent> logOutEventProvider) {
        // This is the same as the constructor. Every call returns a new, independent factory.
        return new AppInitializerFactory(
                provisionRepositoryProvider,
                sharedPrefsProvider,
                profileControllerProvider,
                logInUseCaseProvider,
                memberSelectionUseCaseProvider,
                flavorConstantsProvider,
                firebaseInitializerProvider,
                dispatcherProvider,
                cacheCleanerProvider,
                zenvotoHelperProvider,
                sessionInvalidatorProvider,
                backoffEventProvider,
                backFromLoginUseCaseProvider,
                logOutEventProvider);
    }

    /**
     * This function creates a new LoginViewModel object with the given parameters.
     * @param provisionRepository The ConsentManager instance.
     * @param sharedPrefs The UserPreferences instance.
     * @param profileController The ProfileNotifier instance.
     * @param logInUseCase The SsoLoginRepository instance.
     * @param memberSelectionUseCase The LoginPrefsChecker instance.
     * @param flavorConstants The FeatureConfig instance.
     * @param firebaseInitializer The MessagingTokenRefresher instance.
     * @param dispatcher The dispatcher.
     * @param cacheCleaner The CacheInvalidator instance.
     * @param zenvotoHelper The ZenvotoHelper instance.
     * @param sessionInvalidator The SsoLoginController instance.
     * @param backoffEvent The BackoffEvent instance.
     * @param backFromLoginUseCase The SessionStarter instance.
     * @param logOutEvent The LogOutEvent instance.
     * @return A LoginViewModel object with the given parameters.
     */
    public static LoginViewModel provideAppInitializer(
            ConsentManager provisionRepository,
            UserPreferences sharedPrefs,
            ProfileNotifier profileController,
            SsoLoginRepository logInUseCase,
            LoginPrefsChecker memberSelectionUseCase,
            FeatureConfig flavorConstants,
            MessagingTokenRefresher firebaseInitializer,
            CoroutineDispatcher dispatcher,
            CacheInvalidator cacheCleaner,
            ZenvotoHelper zenvotoHelper,
            SsoLoginController sessionInvalidator,
            BackoffEvent backoffEvent,
            SessionStarter backFromLoginUseCase,
            LogOutEvent logOutEvent) {
        // The new expression means each call returns a distinct LoginViewModel. None is reused or
        // cached here.
        return new LoginViewModel(
                provisionRepository,
                sharedPrefs,
                profileController,
                logInUseCase,
                memberSelectionUseCase,
                flavorConstants,
                firebaseInitializer,
                dispatcher,
                cacheCleaner,
                zenvotoHelper,
                sessionInvalidator,
                backoffEvent,
                backFromLoginUseCase,
                logOutEvent);
    }

    /**
     * All fourteen providers are asked on every call in argument order, from the ConsentManager
     * provider to the LogOutEvent provider. Any side effects of those providers happen in that
     * same order. If one throws, the remaining providers are not asked and no LoginViewModel is
     * built.
     */
    @Override
    public LoginViewModel get() {
        return provideAppInitializer(
                provisionRepositoryProvider.get(),
                sharedPrefsProvider.get(),
                profileControllerProvider.get(),
                logInUseCaseProvider.get(),
                memberSelectionUseCaseProvider.get(),
                flavorConstantsProvider.get(),
                firebaseInitializerProvider.get(),
                dispatcherProvider.get(),
                cacheCleanerProvider.get(),
                zenvotoHelperProvider.get(),
                sessionInvalidatorProvider.get(),
                backoffEventProvider.get(),
                backFromLoginUseCaseProvider.get(),
                logOutEventProvider.get());
    }
}
