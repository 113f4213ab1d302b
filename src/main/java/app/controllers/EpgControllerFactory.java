package app.controllers;

import app.ds.timelabel.AssetLabelEnricher;
import app.messagequeue.NotificationSocket;
import app.norvator.tv.norvator.msq.MsqEPGController;
import app.translations.StringFlowDelegate;
import app.tvapi.TvApi;
import pd.m0_2;

/**
 * Builds the MsqEPGController through ControllerFactory.createEpgController.
 */
public final class EpgControllerFactory implements gd.a_2 {
    private final ControllerFactory module;

    private final gd.a_2<TvApi> tvapiTransactionProvider;

    /**
     * Takes the BouquetController type that TransactionControllerFactory produces.
     */
    private final gd.a_2<BouquetController> bouquetControllerProvider;

    private final gd.a_2<NotificationSocket> messageQueueProvider;

    private final gd.a_2<AssetLabelEnricher> dataMapperProvider;

    private final gd.a_2<m0_2> scopeProvider;

    private final gd.a_2<StringFlowDelegate> newTranslationsEventProvider;

    public EpgControllerFactory(ControllerFactory module, gd.a_2<TvApi> tvapiTransactionProvider, gd.a_2<BouquetController> bouquetControllerProvider, gd.a_2<NotificationSocket> messageQueueProvider, gd.a_2<AssetLabelEnricher> dataMapperProvider, gd.a_2<m0_2> scopeProvider, gd.a_2<StringFlowDelegate> newTranslationsEventProvider) {
        this.module = module;
        this.tvapiTransactionProvider = tvapiTransactionProvider;
        this.bouquetControllerProvider = bouquetControllerProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.dataMapperProvider = dataMapperProvider;
        this.scopeProvider = scopeProvider;
        this.newTranslationsEventProvider = newTranslationsEventProvider;
    }

    public static EpgControllerFactory create(ControllerFactory module, gd.a_2<TvApi> tvapiTransactionProvider, gd.a_2<BouquetController> bouquetControllerProvider, gd.a_2<NotificationSocket> messageQueueProvider, gd.a_2<AssetLabelEnricher> dataMapperProvider, gd.a_2<m0_2> scopeProvider, gd.a_2<StringFlowDelegate> newTranslationsEventProvider) {
        return new EpgControllerFactory(module, tvapiTransactionProvider, bouquetControllerProvider, messageQueueProvider, dataMapperProvider, scopeProvider, newTranslationsEventProvider);
    }

    public static MsqEPGController provide(ControllerFactory module, TvApi transaction, BouquetController bouquetController, NotificationSocket messageQueue, AssetLabelEnricher dataMapper, m0_2 scope, StringFlowDelegate newTranslationsEvent) {
        // The module's result passes through xb.e_2.e before it is returned.
        return xb.e_2.e(module.createEpgController(transaction, bouquetController, messageQueue, dataMapper, scope, newTranslationsEvent));
    }

    @Override
    public MsqEPGController get() {
        // All six providers are queried on every call, in the order of provide's parameters.
        return provide(this.module, this.tvapiTransactionProvider.get(), this.bouquetControllerProvider.get(), this.messageQueueProvider.get(), this.dataMapperProvider.get(), this.scopeProvider.get(), this.newTranslationsEventProvider.get());
    }
}
