package app.ds.timelabel;

import app.controllers.MsqEntitlementsRepository;

import app.di3.TranslationService;

import app.prefs2.UserPreferences;

import app.translations.StringFlowDelegate;

import gd.a_2;

import pd.m0_2;

/**
 * Builds a new AssetLabelsProvider on every get(); the translator, preferences, translation
 * events, entitlements and scope are held as providers and resolved only when get() runs.
 */
public final class TranslationSyncFactory implements gd.a_2<AssetLabelsProvider> {
 private final a_2<TranslationService> translatorProvider;

 private final a_2<UserPreferences> sharedPrefsProvider;

 private final a_2<StringFlowDelegate> newTranslationsEventProvider;

 private final a_2<MsqEntitlementsRepository> entitlementsControllerProvider;

 private final a_2<m0_2> scopeProvider;

 public TranslationSyncFactory(a_2<TranslationService> translatorProvider,
     a_2<UserPreferences> sharedPrefsProvider,
     a_2<StringFlowDelegate> newTranslationsEventProvider,
     a_2<MsqEntitlementsRepository> entitlementsControllerProvider,
     a_2<m0_2> scopeProvider) {
  this.translatorProvider = translatorProvider;
  this.sharedPrefsProvider = sharedPrefsProvider;
  this.newTranslationsEventProvider = newTranslationsEventProvider;
  this.entitlementsControllerProvider = entitlementsControllerProvider;
  this.scopeProvider = scopeProvider;
 }

 public static TranslationSyncFactory create(a_2<TranslationService> translatorProvider,
     a_2<UserPreferences> sharedPrefsProvider,
     a_2<StringFlowDelegate> newTranslationsEventProvider,
     a_2<MsqEntitlementsRepository> entitlementsControllerProvider,
     a_2<m0_2> scopeProvider) {
  return new TranslationSyncFactory(translatorProvider, sharedPrefsProvider, newTranslationsEventProvider, entitlementsControllerProvider, scopeProvider);
 }

 /**
  * Argument order must match the AssetLabelsProvider constructor; swapping two arguments of the
  * same type would not be caught by the compiler.
  */
 public static AssetLabelsProvider newInstance(TranslationService translator,
     UserPreferences sharedPrefs, StringFlowDelegate newTranslationsEvent,
     MsqEntitlementsRepository entitlementsController, m0_2 scope) {
  return new AssetLabelsProvider(translator, sharedPrefs, newTranslationsEvent, entitlementsController, scope);
 }

 @Override
 public AssetLabelsProvider get() {
  // Each provider is asked once per call and the result is never cached here.
  return newInstance(translatorProvider.get(), sharedPrefsProvider.get(), newTranslationsEventProvider.get(), entitlementsControllerProvider.get(), scopeProvider.get());
 }
}
