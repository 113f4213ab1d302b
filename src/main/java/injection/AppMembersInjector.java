/*
 * Writes nine dependencies into a TvBaseActivity, with one static method per field, each just
 * assigning the given value to the matching activity field. The methods share no state and can be
 * called in any order. The caller decides when they run, which has to be before the activity first
 * uses those fields.
 */
package injection;

import app.norvator.tv.norvator.model.consumable.Consumable;

import app.base2.LogOutEvent;

import app.cache.CacheInvalidator;

import app.csat.DeepLinkAction2;

import app.di.factory.DeepLinkResolver;

import app.zenvoto.ZenvotoHelper;

import api.ConsentManager;

import app.login.support.PlaybackRestrictionChecker;

import app.prefs2.UserPreferences;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableStateFlow;

import app.di3.TranslationService;

public final class AppMembersInjector {
  private Provider<LogOutEvent> logOutEventProvider;

  private Provider<UserPreferences> sharedPrefsProvider;

  private Provider<DeepLinkResolver> deepLinkManagerProvider;

  private Provider<PlaybackRestrictionChecker> canPlayAssetProvider;

  private Provider<ZenvotoHelper> zenvotoHelperProvider;

  private Provider<MutableStateFlow<Consumable<DeepLinkAction2>>> zenvotoEventFlowProvider;

  private Provider<TranslationService> translatorProvider;

  private Provider<ConsentManager> provisionRepositoryProvider;

  private Provider<CacheInvalidator> cacheCleanerProvider;

  /**
   * Like every method here, stores the reference as given with no null check, so a later call
   * overwrites the earlier value.
   */
  public static void injectCacheCleaner(TvBaseActivity instance,
                                        CacheInvalidator cacheCleaner) {
    instance.cacheCleaner = cacheCleaner;
  }

  public static void injectCanPlayAsset(TvBaseActivity instance,
                                        PlaybackRestrictionChecker canPlayAsset) {
    instance.canPlayAsset = canPlayAsset;
  }

  public static void injectDeepLinkManager(TvBaseActivity instance,
                                           DeepLinkResolver deepLinkManager) {
    instance.deepLinkManager = deepLinkManager;
  }

  /**
   * The activity keeps the same MutableStateFlow object it is handed, not a copy, so value changes
   * made by any other holder of that flow are visible through the activity's field.
   */
  public static void injectZenvotoEvents(TvBaseActivity instance,
      MutableStateFlow<Consumable<DeepLinkAction2>> zenvotoEventFlow) {
    instance.zenvotoEventFlow = zenvotoEventFlow;
  }

  public static void injectZenvotoHelper(TvBaseActivity instance,
                                         ZenvotoHelper zenvotoHelper) {
    instance.zenvotoHelper = zenvotoHelper;
  }

  public static void injectLogOutEvent(TvBaseActivity instance,
                                       LogOutEvent logOutEvent) {
    instance.logOutEvent = logOutEvent;
  }

  public static void injectProvisionRepository(TvBaseActivity instance,
                                               ConsentManager provisionRepository) {
    instance.provisionRepository = provisionRepository;
  }

  public static void injectSharedPrefs(TvBaseActivity instance,
                                       UserPreferences sharedPrefs) {
    instance.sharedPrefs = sharedPrefs;
  }

  /**
   * This sets the same field name that OfflinePlayerInjector sets on OfflinePlayerActivity, but
   * this one targets TvBaseActivity instances.
   */
  public static void injectTranslator(TvBaseActivity instance,
                                      TranslationService translator) {
    instance.translator = translator;
  }
}
