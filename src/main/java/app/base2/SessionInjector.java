package app.base2;

import app.norvator.tv.norvator.model.consumable.Consumable;

import app.ui.membericon.MemberIconBinder;

import app.di3.TranslationService;

import app.cache.CacheInvalidator;

import app.login.support.PlaybackRestrictionChecker;

import app.cast.CastDevicePopup;

import app.di.factory.DeepLinkResolver;

import app.csat.DeepLinkAction2;

import app.zenvoto.ZenvotoHelper;

import app.prefs2.UserPreferences;

import api.ConsentManager;

import app.di.prefs.RestApiFactory;

import kotlinx.coroutines.flow.y_2;

import gd.a_2;

/**
 * Static setters for four BaseCastActivity fields. Each stores its argument as given, without a
 * null check, and a second call replaces the first value.
 */
public final class SessionInjector {
  private a_2<ZenvotoHelper> zenvotoHelperProvider;

  private a_2<y_2<Consumable<DeepLinkAction2>>> zenvotoEventFlowProvider;

  private a_2<CastDevicePopup> castDialogProvider;

  private a_2<PlaybackRestrictionChecker> canPlayAssetProvider;

  private a_2<LogOutEvent> logOutEventProvider;

  private a_2<MemberIconBinder> componentIconProvider;

  private a_2<TranslationService> translatorProvider;

  private a_2<ConsentManager> provisionRepositoryProvider;

  private a_2<CacheInvalidator> cacheCleanerProvider;

  private a_2<DeepLinkResolver> deepLinkManagerProvider;

  private a_2<UserPreferences> sharedPrefsProvider;

  private a_2<SessionHandler2> sessionHandlerProvider;

  private a_2<RestApiFactory> webRequestProvider;

  public static void injectCastDialog(BaseCastActivity instance,
      CastDevicePopup castDialog) {
    instance.castDialog = castDialog;
  }

  /**
   * The MemberIconBinder is stored in the field named componentIconProvider, not in a field called
   * componentIcon.
   */
  public static void injectComponentIcon(BaseCastActivity instance,
      MemberIconBinder componentIcon) {
    instance.componentIconProvider = componentIcon;
  }

  public static void injectSessionHandler(BaseCastActivity instance,
      SessionHandler2 sessionHandler) {
    instance.sessionHandler = sessionHandler;
  }

  public static void injectWebRequest(BaseCastActivity instance,
      RestApiFactory webRequest) {
    instance.webRequest = webRequest;
  }
}
