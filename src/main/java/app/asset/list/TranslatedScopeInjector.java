package app.asset.list;

import app.di3.TranslationService;

import gd.a_2;

import pd.m0_2;

public final class TranslatedScopeInjector {
  private a_2<m0_2> scopeProvider;

  private a_2<TranslationService> translatorProvider;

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
