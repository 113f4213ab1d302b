/*
 * Offers one static helper that places an AnalyticsTracker into the appsFlyerManager field of an
 * SmsLoginCodeActivity. The Provider fields list the kinds of dependency tied to that activity,
 * covering analytics, playback checks, translation, deep links, configuration, login, consent,
 * preferences, cache, log-out and the zenvoto helper and its event flow. injectPresenter takes its
 * value as a parameter rather than from any of these providers.
 */
package app.login2;

import app.analytics.AnalyticsTracker;

import app.base2.LogOutEvent;

import app.cache.CacheInvalidator;

import app.config.FeatureConfig;

import app.csat.DeepLinkAction2;

import app.di.factory.DeepLinkResolver;

import app.di3.TranslationService;

import app.zenvoto.ZenvotoHelper;

import app.login.support.PlaybackRestrictionChecker;

import app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginCodeActivity;
import app.norvator.tv.norvator.model.consumable.Consumable;

import app.tvapi.LoginApi;

import api.ConsentManager;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

import kotlinx.coroutines.flow.SharedFlow;

public final class SmsLoginCodeActivityInjector {
  private Provider<AnalyticsTracker> appsFlyerManagerProvider;

  private Provider<PlaybackRestrictionChecker> canPlayAssetProvider;

  private Provider<TranslationService> translatorProvider;

  private Provider<DeepLinkResolver> deepLinkManagerProvider;

  private Provider<FeatureConfig> flavorConstantsProvider;

  private Provider<LoginApi> paringTransactionProvider;

  private Provider<ConsentManager> provisionRepositoryProvider;

  private Provider<UserPreferences> sharedPrefsProvider;

  private Provider<CacheInvalidator> cacheCleanerProvider;

  private Provider<LogOutEvent> logOutEventProvider;

  private Provider<ZenvotoHelper> zenvotoHelperProvider;

  /**
   * The provider type nests three generics: a SharedFlow whose elements are Consumable values
   * wrapping DeepLinkAction2.
   */
  private Provider<SharedFlow<Consumable<DeepLinkAction2>>> zenvotoEventFlowProvider;

  /**
   * Injects the {@link AnalyticsTracker} into the given {@link SmsLoginCodeActivity} instance.
   */
  public static void injectPresenter(SmsLoginCodeActivity instance,
      AnalyticsTracker appsFlyerManager) {
    // Assigns the field directly with no null check, so calling again overwrites the earlier
    // tracker.
    instance.appsFlyerManager = appsFlyerManager;
  }
}
