/*
 * Produces SearchViewModel objects from five providers: a TvApi, an AssetLabelsProvider, an
 * AssetLabelEnricher, a SeriesLabelProvider and an Integer feature level. get resolves each
 * provider and passes the values to newInstance, which builds the view model. create and the
 * constructor only store the providers.
 */
package app.discovery.rows;

import app.ds.timelabel.AssetLabelEnricher;
import app.ds.timelabel.AssetLabelsProvider;

import app.series.SeriesLabelProvider;

import app.tvapi.TvApi;

import javax.inject.Provider;

public final class VodAssetFactory implements Provider<SearchViewModel> {
  private final Provider<TvApi> tvapiTransactionProvider;

  private final Provider<AssetLabelsProvider> assetLabelsProvider;

  private final Provider<AssetLabelEnricher> liveThumbnailsAndAssetLabelsMapperProvider;

  private final Provider<SeriesLabelProvider> seriesVodSubtitleProvider;

  /**
   * Declared as Integer because a Provider holds objects; the value is unboxed into the int
   * parameter of newInstance when get runs.
   */
  private final Provider<Integer> featureLevelProvider;

  public VodAssetFactory(Provider<TvApi> tvapiTransactionProvider,
      Provider<AssetLabelsProvider> assetLabelsProvider,
      Provider<AssetLabelEnricher> liveThumbnailsAndAssetLabelsMapperProvider,
      Provider<SeriesLabelProvider> seriesVodSubtitleProvider, Provider<Integer> featureLevelProvider) {
    this.tvapiTransactionProvider = tvapiTransactionProvider;
    this.assetLabelsProvider = assetLabelsProvider;
    this.liveThumbnailsAndAssetLabelsMapperProvider = liveThumbnailsAndAssetLabelsMapperProvider;
    this.seriesVodSubtitleProvider = seriesVodSubtitleProvider;
    this.featureLevelProvider = featureLevelProvider;
  }

  public static VodAssetFactory create(Provider<TvApi> tvapiTransactionProvider,
      Provider<AssetLabelsProvider> assetLabelsProvider,
      Provider<AssetLabelEnricher> liveThumbnailsAndAssetLabelsMapperProvider,
      Provider<SeriesLabelProvider> seriesVodSubtitleProvider, Provider<Integer> featureLevelProvider) {
    return new VodAssetFactory(tvapiTransactionProvider, assetLabelsProvider, liveThumbnailsAndAssetLabelsMapperProvider, seriesVodSubtitleProvider, featureLevelProvider);
  }

  /**
   * Takes the feature level as a primitive int, so a value such as 3 passes through unchanged and
   * there is no null to handle at this point.
   */
  public static SearchViewModel newInstance(TvApi tvapiTransaction,
      AssetLabelsProvider assetLabels, AssetLabelEnricher liveThumbnailsAndAssetLabelsMapper,
      SeriesLabelProvider seriesVodSubtitle, int featureLevel) {
    return new SearchViewModel(tvapiTransaction, assetLabels, liveThumbnailsAndAssetLabelsMapper, seriesVodSubtitle, featureLevel);
  }

  @Override
  public SearchViewModel get() {
    // If featureLevelProvider returns null, unboxing it for newInstance throws a
    // NullPointerException before the view model is built. By then the first four providers have
    // already been asked for their values.
    return newInstance(tvapiTransactionProvider.get(), assetLabelsProvider.get(), liveThumbnailsAndAssetLabelsMapperProvider.get(), seriesVodSubtitleProvider.get(), featureLevelProvider.get());
  }
}
