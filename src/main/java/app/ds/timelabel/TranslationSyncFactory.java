/*
 * Assembles AssetLabelsProvider instances from five dependencies: translation service, user
 * preferences, a StringFlowDelegate, an entitlements repository and a coroutine scope. The factory
 * stores one provider per dependency, get() resolves all five and forwards them to newInstance,
 * and newInstance alone calls the constructor, so its argument order is the single place that must
 * match AssetLabelsProvider's constructor.
 */
package app.ds.timelabel;

import app.controllers.MsqEntitlementsRepository;

import app.di3.TranslationService;

import app.prefs2.UserPreferences;

import app.translations.StringFlowDelegate;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class TranslationSyncFactory implements javax.inject.Provider<AssetLabelsProvider> {
 private final Provider<TranslationService> translatorProvider;

 private final Provider<UserPreferences> sharedPrefsProvider;

 private final Provider<StringFlowDelegate> newTranslationsEventProvider;

 private final Provider<MsqEntitlementsRepository> entitlementsControllerProvider;

 private final Provider<CoroutineScope> scopeProvider;

 public TranslationSyncFactory(Provider<TranslationService> translatorProvider,
     Provider<UserPreferences> sharedPrefsProvider,
     Provider<StringFlowDelegate> newTranslationsEventProvider,
     Provider<MsqEntitlementsRepository> entitlementsControllerProvider,
     Provider<CoroutineScope> scopeProvider) {
  this.translatorProvider = translatorProvider;
  this.sharedPrefsProvider = sharedPrefsProvider;
  this.newTranslationsEventProvider = newTranslationsEventProvider;
  this.entitlementsControllerProvider = entitlementsControllerProvider;
  this.scopeProvider = scopeProvider;
 }

 /**
  * Same as calling the constructor; storing the providers has no side effects and none of them is
  * invoked yet.
  */
 public static TranslationSyncFactory create(Provider<TranslationService> translatorProvider,
     Provider<UserPreferences> sharedPrefsProvider,
     Provider<StringFlowDelegate> newTranslationsEventProvider,
     Provider<MsqEntitlementsRepository> entitlementsControllerProvider,
     Provider<CoroutineScope> scopeProvider) {
  return new TranslationSyncFactory(translatorProvider, sharedPrefsProvider, newTranslationsEventProvider, entitlementsControllerProvider, scopeProvider);
 }

 public static AssetLabelsProvider newInstance(TranslationService translator,
     UserPreferences sharedPrefs, StringFlowDelegate newTranslationsEvent,
     MsqEntitlementsRepository entitlementsController, CoroutineScope scope) {
  return new AssetLabelsProvider(translator, sharedPrefs, newTranslationsEvent, entitlementsController, scope);
 }

 /**
  * Providers are read left to right in constructor order, and every call builds a separate
  * AssetLabelsProvider with whatever each provider returns at that moment, including the scope.
  */
 @Override
 public AssetLabelsProvider get() {
  return newInstance(translatorProvider.get(), sharedPrefsProvider.get(), newTranslationsEventProvider.get(), entitlementsControllerProvider.get(), scopeProvider.get());
 }
}
