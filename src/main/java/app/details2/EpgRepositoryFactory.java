/*
 * Builds a DetailsRowsRepository from four dependencies: a TvApi, an AssetLabelsProvider, an
 * AssetLabelEnricher and a TimeLabelProvider. The constructor and create only store the four
 * providers, so nothing is resolved until get(). get() pulls one instance from each provider and
 * hands them to the static provideEpgRepository. Every get() constructs a fresh repository;
 * whether its dependencies are shared depends on their providers.
 */
package app.details2;

import app.ds.timelabel.AssetLabelEnricher;
import app.ds.timelabel.AssetLabelsProvider;
import app.ds.timelabel.TimeLabelProvider;
import app.tvapi.TvApi;

import javax.inject.Provider;

public final class EpgRepositoryFactory implements Provider<DetailsRowsRepository> {
    private final Provider<TvApi> transactionProvider;

    private final Provider<AssetLabelsProvider> assetLabelsProvider;

    private final Provider<AssetLabelEnricher> dataMapperProvider;

    private final Provider<TimeLabelProvider> timeLabelProvider;

    public EpgRepositoryFactory(Provider<TvApi> transactionProvider,
        Provider<AssetLabelsProvider> assetLabelsProvider,
        Provider<AssetLabelEnricher> dataMapperProvider,
        Provider<TimeLabelProvider> timeLabelProvider) {
        this.transactionProvider = transactionProvider;
        this.assetLabelsProvider = assetLabelsProvider;
        this.dataMapperProvider = dataMapperProvider;
        this.timeLabelProvider = timeLabelProvider;
    }

    public static EpgRepositoryFactory create(Provider<TvApi> transactionProvider,
        Provider<AssetLabelsProvider> assetLabelsProvider,
        Provider<AssetLabelEnricher> dataMapperProvider,
        Provider<TimeLabelProvider> timeLabelProvider) {
        return new EpgRepositoryFactory(transactionProvider, assetLabelsProvider, dataMapperProvider, timeLabelProvider);
    }

    /**
     * Usable without a factory instance when the four dependencies are already resolved; the
     * arguments pass through in the same order to the repository constructor.
     */
    public static DetailsRowsRepository provideEpgRepository(TvApi transaction,
        AssetLabelsProvider assetLabels, AssetLabelEnricher dataMapper,
        TimeLabelProvider timeLabel) {
        return new DetailsRowsRepository(transaction, assetLabels, dataMapper, timeLabel);
    }

    @Override
    public DetailsRowsRepository get() {
        return provideEpgRepository(transactionProvider.get(), assetLabelsProvider.get(), dataMapperProvider.get(), timeLabelProvider.get());
    }
}
