/*
 * Builds ConnectionViewModel instances for dependency injection from three providers: a
 * TranslationService, a NetworkReceiver and a FeatureConfig. The constructor and create only store
 * the providers. Each call to get resolves all three and passes them through newInstance to the
 * view model constructor. Callers that already hold the dependencies can call newInstance
 * directly.
 */
package app.connection;

import app.norvator.tv.norvator.ds.network.NetworkReceiver;

import app.config.FeatureConfig;

import javax.inject.Provider;

import app.di3.TranslationService;

public final class NetworkTranslatorFactory implements Provider<ConnectionViewModel> {
    private final Provider<TranslationService> translatorProvider;
    private final Provider<NetworkReceiver> networkReceiverProvider;
    private final Provider<FeatureConfig> flavorConstantsKtProvider;

    public NetworkTranslatorFactory(Provider<TranslationService> translatorProvider, Provider<NetworkReceiver> networkReceiverProvider, Provider<FeatureConfig> flavorConstantsKtProvider) {
        this.translatorProvider = translatorProvider;
        this.networkReceiverProvider = networkReceiverProvider;
        this.flavorConstantsKtProvider = flavorConstantsKtProvider;
    }

    public static NetworkTranslatorFactory create(Provider<TranslationService> translatorProvider, Provider<NetworkReceiver> networkReceiverProvider, Provider<FeatureConfig> flavorConstantsKtProvider) {
        return new NetworkTranslatorFactory(translatorProvider, networkReceiverProvider, flavorConstantsKtProvider);
    }

    public static ConnectionViewModel newInstance(TranslationService translationService, NetworkReceiver networkReceiver, FeatureConfig featureConfig) {
        return new ConnectionViewModel(translationService, networkReceiver, featureConfig);
    }

    @Override
    public ConnectionViewModel get() {
        // Each call builds a new ConnectionViewModel and asks the three providers in argument
        // order. That order must match the ConnectionViewModel constructor's parameter order,
        // since the values are passed by position.
        return newInstance(this.translatorProvider.get(), this.networkReceiverProvider.get(), this.flavorConstantsKtProvider.get());
    }
}
