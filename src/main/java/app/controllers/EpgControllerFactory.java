/*
 * Builds an MsqEPGController by passing six dependencies, read from providers, to a
 * ControllerFactory module's createEpgController. The constructor and create merely store the
 * providers. get asks each one, left to right, and forwards the values to the static provide,
 * which returns the module's result after a not-null check. No instance is cached here, so every
 * get yields whatever the module builds for that call.
 */
package app.controllers;

import app.ds.timelabel.AssetLabelEnricher;
import app.messagequeue.NotificationSocket;
import app.norvator.tv.norvator.msq.MsqEPGController;
import app.translations.StringFlowDelegate;
import app.tvapi.TvApi;
import kotlinx.coroutines.CoroutineScope;

public final class EpgControllerFactory implements javax.inject.Provider {
    /**
     * Shared module instance. Unlike the other dependencies, it is not re-obtained on each call.
     */
    private final ControllerFactory module;

    private final javax.inject.Provider<TvApi> tvapiTransactionProvider;

    /**
     * Takes the BouquetNotifier type that TransactionControllerFactory produces.
     */
    private final javax.inject.Provider<BouquetNotifier> bouquetControllerProvider;

    private final javax.inject.Provider<NotificationSocket> messageQueueProvider;

    private final javax.inject.Provider<AssetLabelEnricher> dataMapperProvider;

    private final javax.inject.Provider<CoroutineScope> scopeProvider;

    private final javax.inject.Provider<StringFlowDelegate> newTranslationsEventProvider;

    public EpgControllerFactory(ControllerFactory module, javax.inject.Provider<TvApi> tvapiTransactionProvider, javax.inject.Provider<BouquetNotifier> bouquetControllerProvider, javax.inject.Provider<NotificationSocket> messageQueueProvider, javax.inject.Provider<AssetLabelEnricher> dataMapperProvider, javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<StringFlowDelegate> newTranslationsEventProvider) {
        this.module = module;
        this.tvapiTransactionProvider = tvapiTransactionProvider;
        this.bouquetControllerProvider = bouquetControllerProvider;
        this.messageQueueProvider = messageQueueProvider;
        this.dataMapperProvider = dataMapperProvider;
        this.scopeProvider = scopeProvider;
        this.newTranslationsEventProvider = newTranslationsEventProvider;
    }

    /**
     * Takes the same seven arguments, in the same order, as the constructor and adds nothing else.
     */
    public static EpgControllerFactory create(ControllerFactory module, javax.inject.Provider<TvApi> tvapiTransactionProvider, javax.inject.Provider<BouquetNotifier> bouquetControllerProvider, javax.inject.Provider<NotificationSocket> messageQueueProvider, javax.inject.Provider<AssetLabelEnricher> dataMapperProvider, javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<StringFlowDelegate> newTranslationsEventProvider) {
        return new EpgControllerFactory(module, tvapiTransactionProvider, bouquetControllerProvider, messageQueueProvider, dataMapperProvider, scopeProvider, newTranslationsEventProvider);
    }

    /**
     * Can be called with ready instances, skipping the providers. bouquetController, dataMapper
     * and newTranslationsEvent reach createEpgController in the same positions they arrive in. A
     * null return from the module ends in a NullPointerException rather than a null controller.
     */
    public static MsqEPGController provide(ControllerFactory module, TvApi transaction, BouquetNotifier bouquetController, NotificationSocket messageQueue, AssetLabelEnricher dataMapper, CoroutineScope scope, StringFlowDelegate newTranslationsEvent) {
        // The module's result passes through Preconditions.checkNotNullFromProvides before it is returned.
        return dagger.internal.Preconditions.checkNotNullFromProvides(module.createEpgController(transaction, bouquetController, messageQueue, dataMapper, scope, newTranslationsEvent));
    }

    @Override
    public MsqEPGController get() {
        // Java evaluates these arguments left to right, so the providers are queried in field
        // order on every call. No value from a previous call is kept.
        return provide(this.module, this.tvapiTransactionProvider.get(), this.bouquetControllerProvider.get(), this.messageQueueProvider.get(), this.dataMapperProvider.get(), this.scopeProvider.get(), this.newTranslationsEventProvider.get());
    }
}
