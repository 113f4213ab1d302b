package app.connection;

import app.norvator.tv.norvator.ds.network.NetworkReceiver;

import app.config.FeatureConfig;

import gd.a_2;

import app.di3.TranslationService;

/**
 * Produces a new ConnectionViewModel on every get(). The factory itself holds only the three
 * suppliers.
 */
public final class NetworkTranslatorFactory implements a_2<ConnectionViewModel> {
    private final a_2<TranslationService> translatorProvider;
    private final a_2<NetworkReceiver> networkReceiverProvider;
    private final a_2<FeatureConfig> flavorConstantsKtProvider;

    public NetworkTranslatorFactory(a_2<TranslationService> provider, a_2<NetworkReceiver> provider2, a_2<FeatureConfig> provider3) {
        this.translatorProvider = provider;
        this.networkReceiverProvider = provider2;
        this.flavorConstantsKtProvider = provider3;
    }

    public static NetworkTranslatorFactory create(a_2<TranslationService> provider, a_2<NetworkReceiver> provider2, a_2<FeatureConfig> provider3) {
        return new NetworkTranslatorFactory(provider, provider2, provider3);
    }

    /**
     * The arguments are passed through unchanged, in the constructor's order.
     */
    public static ConnectionViewModel newInstance(TranslationService translationService, NetworkReceiver networkReceiver, FeatureConfig featureConfig) {
        return new ConnectionViewModel(translationService, networkReceiver, featureConfig);
    }

    @Override
    public ConnectionViewModel get() {
        // Each supplier is queried at call time, so the view model gets whatever instance the
        // supplier returns at that moment.
        return newInstance(this.translatorProvider.get(), this.networkReceiverProvider.get(), this.flavorConstantsKtProvider.get());
    }
}
