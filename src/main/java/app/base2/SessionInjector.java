/*
 * Wires four dependencies into a BaseCastActivity by assigning its fields directly: the cast
 * device popup, the member icon binder, the session handler and the REST API factory. Each static
 * method sets exactly one field, so the methods can run in any order, but all four must run before
 * the activity touches those fields.
 */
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

import kotlinx.coroutines.flow.MutableStateFlow;

import javax.inject.Provider;

public final class SessionInjector {
  private Provider<ZenvotoHelper> zenvotoHelperProvider;

  private Provider<MutableStateFlow<Consumable<DeepLinkAction2>>> zenvotoEventFlowProvider;

  private Provider<CastDevicePopup> castDialogProvider;

  private Provider<PlaybackRestrictionChecker> canPlayAssetProvider;

  private Provider<LogOutEvent> logOutEventProvider;

  private Provider<MemberIconBinder> componentIconProvider;

  private Provider<TranslationService> translatorProvider;

  private Provider<ConsentManager> provisionRepositoryProvider;

  private Provider<CacheInvalidator> cacheCleanerProvider;

  private Provider<DeepLinkResolver> deepLinkManagerProvider;

  private Provider<UserPreferences> sharedPrefsProvider;

  private Provider<SessionHandler2> sessionHandlerProvider;

  private Provider<RestApiFactory> webRequestProvider;

  /**
   * Each inject method replaces whatever the field held before and does not check for null, so a
   * null argument is stored as is.
   */
  public static void injectCastDialog(BaseCastActivity instance,
      CastDevicePopup castDialog) {
    instance.castDialog = castDialog;
  }

  public static void injectComponentIcon(BaseCastActivity instance,
      MemberIconBinder componentIcon) {
    instance.componentIconProvider = componentIcon;
  }

  /**
   * A second call swaps the handler the activity works with; earlier references held elsewhere are
   * not updated.
   */
  public static void injectSessionHandler(BaseCastActivity instance,
      SessionHandler2 sessionHandler) {
    instance.sessionHandler = sessionHandler;
  }

  public static void injectWebRequest(BaseCastActivity instance,
      RestApiFactory webRequest) {
    instance.webRequest = webRequest;
  }
}
