/*
 * Supplies two static helpers that write dependencies into an SmsLoginMsisdnActivity.
 * injectPresenter sets appsFlyerManager to an AnalyticsTracker, and injectDataProvider sets
 * dataProvider to an AppComponent. Each takes its value as a parameter, so the caller decides
 * where it comes from. The two can run in either order because they touch different fields.
 */
package app.login2;

import app.analytics.AnalyticsTracker;

import app.base2.LogOutEvent;

import app.cache.CacheInvalidator;

import app.config.FeatureConfig;

import app.csat.DeepLinkAction2;

import app.di.factory.DeepLinkResolver;

import app.di3.AppComponent;
import app.di3.TranslationService;

import app.zenvoto.ZenvotoHelper;

import app.login.support.PlaybackRestrictionChecker;

import app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginMsisdnActivity;
import app.norvator.tv.norvator.model.consumable.Consumable;

import app.tvapi.LoginApi;

import api.ConsentManager;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

import kotlinx.coroutines.flow.SharedFlow;

public final class SmsLoginMsisdnActivityInjector {
  private Provider<AnalyticsTracker> appsFlyerManagerProvider;

  private Provider<PlaybackRestrictionChecker> canPlayAssetProvider;

  /**
   * The one provider type here that SmsLoginCodeActivityInjector lacks; it matches the
   * AppComponent handed to injectDataProvider.
   */
  private Provider<AppComponent> dpProvider;

  private Provider<TranslationService> translatorProvider;

  private Provider<DeepLinkResolver> deepLinkManagerProvider;

  private Provider<FeatureConfig> flavorConstantsProvider;

  private Provider<LoginApi> paringTransactionProvider;

  private Provider<ConsentManager> provisionRepositoryProvider;

  private Provider<UserPreferences> sharedPrefsProvider;

  private Provider<CacheInvalidator> cacheCleanerProvider;

  private Provider<LogOutEvent> logOutEventProvider;

  private Provider<ZenvotoHelper> zenvotoHelperProvider;

  private Provider<SharedFlow<Consumable<DeepLinkAction2>>> zenvotoEventFlowProvider;

  /**
   * Injects the {@link AnalyticsTracker} into the given {@link SmsLoginMsisdnActivity} instance.
   */
  public static void injectPresenter(SmsLoginMsisdnActivity instance,
      AnalyticsTracker appsFlyerManager) {
    instance.appsFlyerManager = appsFlyerManager;
  }

  public static void injectDataProvider(SmsLoginMsisdnActivity instance,
      AppComponent dataProvider) {
    // Direct field write: a later call replaces the earlier AppComponent, and a null argument is
    // stored as given.
    instance.dataProvider = dataProvider;
  }
}
