/*
 * Builds an AssetRepository for dependency injection from providers of the TV API, a
 * MemberSelector, a translation service, a permission checker and user preferences. create wraps
 * the five providers. get resolves each one once per call, and newMemberState passes the values
 * straight to the AssetRepository constructor. Callers with the values already resolved can call
 * newMemberState directly.
 */
package app.livetv;

import javax.inject.Provider;

import app.tvapi.TvApi;

import app.member.MemberSelector;

import app.di3.TranslationService;

import permission.PermissionChecker;

import app.prefs2.UserPreferences;

public final class MemberStateFactory implements Provider {
  private final Provider<TvApi> transactionProvider;
  private final Provider<MemberSelector> removedMemberUseCaseProvider;
  private final Provider<TranslationService> translatorProvider;
  private final Provider<PermissionChecker> permissionManagerProvider;
  private final Provider<UserPreferences> sharedPrefsProvider;
  public MemberStateFactory(Provider<TvApi> transactionProvider,
      Provider<MemberSelector> removedMemberUseCaseProvider,
      Provider<TranslationService> translatorProvider,
      Provider<PermissionChecker> permissionManagerProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    this.transactionProvider = transactionProvider;
    this.removedMemberUseCaseProvider = removedMemberUseCaseProvider;
    this.translatorProvider = translatorProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }
  public static MemberStateFactory create(Provider<TvApi> transactionProvider,
      Provider<MemberSelector> removedMemberUseCaseProvider,
      Provider<TranslationService> translatorProvider,
      Provider<PermissionChecker> permissionManagerProvider,
      Provider<UserPreferences> sharedPrefsProvider) {
    return new MemberStateFactory(transactionProvider, removedMemberUseCaseProvider, translatorProvider, permissionManagerProvider, sharedPrefsProvider);
  }
  /**
   * Values are forwarded by position, so a change to this parameter order must be matched both in
   * get and in the constructor call.
   */
  public static AssetRepository newMemberState(TvApi tvApi, MemberSelector removedMemberUseCase,
      TranslationService translator, PermissionChecker permissionManager,
      UserPreferences sharedPrefs) {
    return new AssetRepository(tvApi, removedMemberUseCase, translator, permissionManager, sharedPrefs);
  }
  /**
   * A new AssetRepository is built on every call, with the providers queried left to right.
   */
  @Override public AssetRepository get() {
    return newMemberState(transactionProvider.get(), removedMemberUseCaseProvider.get(), translatorProvider.get(), permissionManagerProvider.get(), sharedPrefsProvider.get());
  }
}
