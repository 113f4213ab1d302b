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
import app.di3.Translator;
import app.zenvoto.ZenvotoHelper;
import app.login.support.PlaybackRestrictionChecker;
import app.prefs2.UserPreferences;
import kotlinx.coroutines.flow.y_2;
import messaging.token.MessagingTokenRefresher;

import gd.a_2;

/**
 * Static setters that write straight into LoginActivity fields. Those fields must stay public
 * because LoginActivity lives in another package.
 */
public final class LoginActivityInjector {
    private a_2<Translator> translatorProvider;

    private a_2<LoginFlowListener> presenterProvider;

    private a_2<UserPreferences> sharedPrefsProvider;

    private a_2<MessagingTokenRefresher> firebaseInitializerProvider;

    private a_2<ConsentManager> provisionRepositoryProvider;

    private a_2<CacheInvalidator> cacheCleanerProvider;

    private a_2<PlaybackRestrictionChecker> canPlayAssetProvider;

    private a_2<PermissionChecker> permissionManagerProvider;

    private a_2<y_2<Consumable<DeepLinkAction2>>> zenvotoEventFlowProvider;

    private a_2<DeepLinkResolver> deepLinkManagerProvider;

    private a_2<ZenvotoHelper> zenvotoHelperProvider;

    private a_2<LogOutEvent> logOutEventProvider;

    private a_2<SessionStarter> backFromLoginUseCaseProvider;

    private a_2<LoginTypeMapper> loginViewRefProvider;

    /**
     * No null check; the passed value replaces whatever the field held.
     */
    public static void injectPresenter(LoginActivity instance, LoginFlowListener presenter) {
        instance.presenter = presenter;
    }

    public static void injectFirebaseInitializer(LoginActivity instance, MessagingTokenRefresher firebaseInitializer) {
        instance.firebaseInitializer = firebaseInitializer;
    }

    public static void injectPermissionManager(LoginActivity instance, PermissionChecker permissionManager) {
        instance.permissionManager = permissionManager;
    }

    public static void injectBackFromLoginUseCase(LoginActivity instance, SessionStarter backFromLoginUseCase) {
        instance.backFromLoginUseCase = backFromLoginUseCase;
    }

    /**
     * Despite the method name, this writes the loginView field.
     */
    public static void injectLoginViewRef(LoginActivity instance, LoginTypeMapper loginView) {
        instance.loginView = loginView;
    }
}
