/*
 * Offers static helpers that each write one dependency straight into a matching field of a
 * LoginActivity instance, so those fields must be reachable from this package. The helpers share
 * no state and can run in any order; each simply overwrites its field, so calling one twice keeps
 * the last value written.
 */
package app.login;

import app.norvator.tv.norvator.login.LoginActivity;
import app.norvator.tv.norvator.model.consumable.Consumable;

import api.ConsentManager;

import app.auth.SessionStarter;
import app.base2.LogOutEvent;
import app.cache.CacheInvalidator;
import app.csat.DeepLinkAction2;
import app.di.factory.DeepLinkResolver;
import app.di3.PermissionChecker;
import app.di3.TranslationService;
import app.zenvoto.ZenvotoHelper;
import app.login.support.PlaybackRestrictionChecker;
import app.prefs2.UserPreferences;
import kotlinx.coroutines.flow.MutableStateFlow;
import messaging.token.MessagingTokenRefresher;

import javax.inject.Provider;

public final class LoginActivityInjector {
    private Provider<TranslationService> translatorProvider;

    private Provider<LoginFlowListener> presenterProvider;

    private Provider<UserPreferences> sharedPrefsProvider;

    private Provider<MessagingTokenRefresher> firebaseInitializerProvider;

    private Provider<ConsentManager> provisionRepositoryProvider;

    private Provider<CacheInvalidator> cacheCleanerProvider;

    private Provider<PlaybackRestrictionChecker> canPlayAssetProvider;

    private Provider<PermissionChecker> permissionManagerProvider;

    private Provider<MutableStateFlow<Consumable<DeepLinkAction2>>> zenvotoEventFlowProvider;

    private Provider<DeepLinkResolver> deepLinkManagerProvider;

    private Provider<ZenvotoHelper> zenvotoHelperProvider;

    private Provider<LogOutEvent> logOutEventProvider;

    private Provider<SessionStarter> backFromLoginUseCaseProvider;

    private Provider<LoginTypeMapper> loginViewRefProvider;

    /**
     * Nothing is checked before the assignment, so passing null leaves the presenter field null.
     */
    public static void injectPresenter(LoginActivity instance, LoginFlowListener presenter) {
        instance.presenter = presenter;
    }

    /**
     * The MessagingTokenRefresher goes into the field named firebaseInitializer; the helper name
     * follows the field, not the type.
     */
    public static void injectFirebaseInitializer(LoginActivity instance, MessagingTokenRefresher firebaseInitializer) {
        instance.firebaseInitializer = firebaseInitializer;
    }

    public static void injectPermissionManager(LoginActivity instance, PermissionChecker permissionManager) {
        instance.permissionManager = permissionManager;
    }

    /**
     * The SessionStarter lands in backFromLoginUseCase, again named after the field rather than
     * the type.
     */
    public static void injectBackFromLoginUseCase(LoginActivity instance, SessionStarter backFromLoginUseCase) {
        instance.backFromLoginUseCase = backFromLoginUseCase;
    }

    /**
     * The helper is named for a view ref, but it writes the LoginTypeMapper into the field
     * loginView.
     */
    public static void injectLoginViewRef(LoginActivity instance, LoginTypeMapper loginView) {
        instance.loginView = loginView;
    }
}
