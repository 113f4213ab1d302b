package app.base;

import app.norvator.tv.norvator.model.consumable.Consumable;

import app.base2.LogOutEvent;

import app.login.support.PlaybackRestrictionChecker;

import app.di3.TranslationService;

import app.zenvoto.ZenvotoHelper;

import app.cache.CacheInvalidator;

import app.di.factory.DeepLinkResolver;

import app.config.FeatureConfig;

import app.tvapi.LoginApi;

import api.ConsentManager;

import app.prefs2.UserPreferences;

import app.csat.DeepLinkAction2;

import gd.a_2;

import kotlinx.coroutines.flow.y_2;

public final class ServiceInjector {
 private a_2<FeatureConfig> flavorConstantsProvider;

 private a_2<LoginApi> paringTransactionProvider;

 private a_2<PlaybackRestrictionChecker> canPlayAssetProvider;

 private a_2<TranslationService> translatorProvider;

 private a_2<CacheInvalidator> cacheCleanerProvider;

 private a_2<DeepLinkResolver> deepLinkManagerProvider;

 private a_2<ZenvotoHelper> zenvotoHelperProvider;

 private a_2<UserPreferences> sharedPrefsProvider;

 private a_2<ConsentManager> provisionRepositoryProvider;

 private a_2<LogOutEvent> logOutEventProvider;

 private a_2<y_2<Consumable<DeepLinkAction2>>> zenvotoEventFlowProvider;

 /**
  * Assigns the activity field directly, so it must run before the activity first reads
  * flavorConstants.
  */
 public static void injectFlavorConstants(BaseActivity instance,
     FeatureConfig flavorConstants) {
  instance.flavorConstants = flavorConstants;
 }

 /**
  * Writes to pairingTransaction; the parameter name differs from the field name, but the
  * assignment target is the field.
  */
 public static void injectParingTransaction(BaseActivity instance,
     LoginApi paringTransaction) {
  instance.pairingTransaction = paringTransaction;
 }
}
