/*
 * Assigns ready-made dependencies straight into BaseActivity fields through static setters.
 * Provider fields exist for eleven dependency types, yet only FeatureConfig and LoginApi get a
 * setter here, each taking the target activity first and the value second.
 */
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

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableStateFlow;

public final class ServiceInjector {
 private Provider<FeatureConfig> flavorConstantsProvider;

 private Provider<LoginApi> paringTransactionProvider;

 private Provider<PlaybackRestrictionChecker> canPlayAssetProvider;

 private Provider<TranslationService> translatorProvider;

 private Provider<CacheInvalidator> cacheCleanerProvider;

 private Provider<DeepLinkResolver> deepLinkManagerProvider;

 private Provider<ZenvotoHelper> zenvotoHelperProvider;

 private Provider<UserPreferences> sharedPrefsProvider;

 private Provider<ConsentManager> provisionRepositoryProvider;

 private Provider<LogOutEvent> logOutEventProvider;

 private Provider<MutableStateFlow<Consumable<DeepLinkAction2>>> zenvotoEventFlowProvider;

 /**
  * No null check is made, so a null config is stored as is; the activity must already exist
  * because its field is written directly.
  */
 public static void injectFlavorConstants(BaseActivity instance,
     FeatureConfig flavorConstants) {
  instance.flavorConstants = flavorConstants;
 }

 /**
  * The value lands in the activity's pairingTransaction field; as with the config setter, null is
  * stored without complaint.
  */
 public static void injectParingTransaction(BaseActivity instance,
     LoginApi paringTransaction) {
  instance.pairingTransaction = paringTransaction;
 }
}
