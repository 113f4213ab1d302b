package app.connection;

import app.norvator.tv.norvator.ds.network.NetworkReceiver;

import app.config.FeatureConfig;

import javax.inject.Provider;

import app.di3.TranslationService;

/**
 * Produces a new ConnectionViewModel on every get(). The factory itself holds only the three
 * suppliers.
 */
public final class NetworkTranslatorFactory implements Provider<ConnectionViewModel> {
    private final Provider<TranslationService> translatorProvider;
    private final Provider<NetworkReceiver> networkReceiverProvider;
    private final Provider<FeatureConfig> flavorConstantsKtProvider;

    public NetworkTranslatorFactory(Provider<TranslationService> provider, Provider<NetworkReceiver> provider2, Provider<FeatureConfig> provider3) {
        this.translatorProvider = provider;
        this.networkReceiverProvider = provider2;
        this.flavorConstantsKtProvider = provider3;
    }

    public static NetworkTranslatorFactory create(Provider<TranslationService> provider, Provider<NetworkReceiver> provider2, Provider<FeatureConfig> provider3) {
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
