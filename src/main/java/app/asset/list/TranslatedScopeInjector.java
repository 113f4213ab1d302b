package app.asset.list;

import app.di3.TranslationService;

import javax.inject.Provider;

import pd.m0_2;

public final class TranslatedScopeInjector {
  private Provider<m0_2> scopeProvider;

  private Provider<TranslationService> translatorProvider;

  /**
   * Writes straight into the holder's field and overwrites any earlier value. No null check is
   * made.
   */
  public static void injectScope(AssetViewHolder assetViewHolder, m0_2 scope) {
    assetViewHolder.scope = scope;
  }

  public static void injectTranslator(AssetViewHolder assetViewHolder,
      TranslationService translator) {
    assetViewHolder.translator = translator;
  }
}
