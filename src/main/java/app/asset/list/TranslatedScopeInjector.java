/*
 * Sets the CoroutineScope and TranslationService fields on an existing AssetViewHolder. Each
 * static method writes one field, and the two can be called in either order because neither reads
 * the other.
 */
package app.asset.list;

import app.di3.TranslationService;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class TranslatedScopeInjector {
  private Provider<CoroutineScope> scopeProvider;

  private Provider<TranslationService> translatorProvider;

  public static void injectScope(AssetViewHolder assetViewHolder, CoroutineScope scope) {
    assetViewHolder.scope = scope;
  }

  public static void injectTranslator(AssetViewHolder assetViewHolder,
      TranslationService translator) {
    assetViewHolder.translator = translator;
  }
}
