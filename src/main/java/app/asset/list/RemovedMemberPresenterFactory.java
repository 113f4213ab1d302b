/*
 * Builds a NextAssetsViewModel from nine dependencies, each held as a Provider. The constructor
 * and create only store the providers; nothing is fetched until get() runs. get() asks every
 * provider once, unboxes the Integer feature level, and passes the nine values in a fixed order to
 * provideRemovedMemberPresenter. That static method calls the NextAssetsViewModel constructor
 * directly, so callers who already hold the values can skip the providers. Each get() builds a new
 * view model, and no instance is cached here.
 */
package app.asset.list;

import permission.PermissionChecker;
import app.di3.TranslationService;

import javax.inject.Provider;

import app.member.MemberSelector;

import app.prefs2.UserPreferences;

import app.series.SeriesLabelProvider;

import app.ds.timelabel.AssetLabelEnricher;

import app.tvapi.TvApi;

public final class RemovedMemberPresenterFactory implements Provider<NextAssetsViewModel> {
  private final Provider<MemberSelector> removedMemberUseCaseProvider;

  private final Provider<TranslationService> translatorProvider;

  private final Provider<PermissionChecker> permissionManagerProvider;

  private final Provider<UserPreferences> sharedPrefsProvider;

  private final Provider<String> episodeCollectionProvider;

  private final Provider<AssetLabelEnricher> dataMapperProvider;

  private final Provider<TvApi> tvApiTransactionProvider;

  private final Provider<SeriesLabelProvider> seriesVodSubtitleProvider;

  /**
   * Supplies the feature level as a boxed Integer; get() unboxes it with intValue(), so a null
   * from this provider throws NullPointerException.
   */
  private final Provider<Integer> featureLevelProvider;

  public RemovedMemberPresenterFactory(Provider<MemberSelector> removedMemberUseCaseProvider,
      Provider<TranslationService> translatorProvider,
      Provider<PermissionChecker> permissionManagerProvider,
      Provider<UserPreferences> sharedPrefsProvider, Provider<String> episodeCollectionProvider,
      Provider<AssetLabelEnricher> dataMapperProvider, Provider<TvApi> tvApiTransactionProvider,
      Provider<SeriesLabelProvider> seriesVodSubtitleProvider,
      Provider<Integer> featureLevelProvider) {
    this.removedMemberUseCaseProvider = removedMemberUseCaseProvider;
    this.translatorProvider = translatorProvider;
    this.permissionManagerProvider = permissionManagerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
    this.episodeCollectionProvider = episodeCollectionProvider;
    this.dataMapperProvider = dataMapperProvider;
    this.tvApiTransactionProvider = tvApiTransactionProvider;
    this.seriesVodSubtitleProvider = seriesVodSubtitleProvider;
    this.featureLevelProvider = featureLevelProvider;
  }

  @Override
  public NextAssetsViewModel get() {
    // Providers are read left to right, once each per call, so a provider that builds a fresh
    // object on each request gives every view model its own instance.
    return provideRemovedMemberPresenter(removedMemberUseCaseProvider.get(), translatorProvider.get(), permissionManagerProvider.get(), sharedPrefsProvider.get(), episodeCollectionProvider.get(), dataMapperProvider.get(), tvApiTransactionProvider.get(), seriesVodSubtitleProvider.get(), featureLevelProvider.get().intValue());
  }

  /**
   * Does the same as the constructor: it stores the nine providers without calling any of them.
   */
  public static RemovedMemberPresenterFactory create(
      Provider<MemberSelector> removedMemberUseCaseProvider,
      Provider<TranslationService> translatorProvider,
      Provider<PermissionChecker> permissionManagerProvider,
      Provider<UserPreferences> sharedPrefsProvider, Provider<String> episodeCollectionProvider,
      Provider<AssetLabelEnricher> dataMapperProvider, Provider<TvApi> tvApiTransactionProvider,
      Provider<SeriesLabelProvider> seriesVodSubtitleProvider,
      Provider<Integer> featureLevelProvider) {
    return new RemovedMemberPresenterFactory(removedMemberUseCaseProvider, translatorProvider, permissionManagerProvider, sharedPrefsProvider, episodeCollectionProvider, dataMapperProvider, tvApiTransactionProvider, seriesVodSubtitleProvider, featureLevelProvider);
  }

  /**
   * Takes values that are already resolved and passes them unchanged, in the same order, to the
   * NextAssetsViewModel constructor; featureLevel is a primitive int here, so it cannot be null.
   */
  public static NextAssetsViewModel provideRemovedMemberPresenter(MemberSelector removedMemberUseCase,
      TranslationService translator, PermissionChecker permissionManager,
      UserPreferences sharedPrefs, String episodeCollection, AssetLabelEnricher dataMapper,
      TvApi tvApiTransaction, SeriesLabelProvider seriesVodSubtitle, int featureLevel) {
    return new NextAssetsViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs, episodeCollection, dataMapper, tvApiTransaction, seriesVodSubtitle, featureLevel);
  }
}
