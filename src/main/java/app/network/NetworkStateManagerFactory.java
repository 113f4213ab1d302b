/*
 * Builds a DownloadStatisticsManager from a NetworkReceiver, UserPreferences, TvApi, a coroutine
 * scope and a FeatureConfig. create stores one Provider per dependency. get resolves all five and
 * hands them to newInstance, which only calls the constructor, so each get call yields a new
 * manager. newInstance can also be called directly with ready dependencies.
 */
package app.network;

import app.norvator.tv.norvator.ds.network.NetworkReceiver;

import app.config.FeatureConfig;
import app.prefs2.UserPreferences;
import app.tvapi.TvApi;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

/**
 * Implements the raw Provider type while get narrows its return to DownloadStatisticsManager.
 */
public final class NetworkStateManagerFactory implements Provider {
    private final Provider<NetworkReceiver> networkReceiverProvider;

    private final Provider<UserPreferences> sharedPrefsProvider;

    private final Provider<TvApi> transactionProvider;

    private final Provider<CoroutineScope> scopeProvider;

    private final Provider<FeatureConfig> flavorConstantsKtProvider;

    /**
     * Providers are only stored here, so building the factory resolves no dependency and a null
     * provider fails first inside get.
     */
    public NetworkStateManagerFactory(Provider<NetworkReceiver> networkReceiverProvider,
                                      Provider<UserPreferences> sharedPrefsProvider,
                                      Provider<TvApi> transactionProvider,
                                      Provider<CoroutineScope> scopeProvider,
                                      Provider<FeatureConfig> flavorConstantsKtProvider) {
        this.networkReceiverProvider = networkReceiverProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.transactionProvider = transactionProvider;
        this.scopeProvider = scopeProvider;
        this.flavorConstantsKtProvider = flavorConstantsKtProvider;
    }

    @Override
    public DownloadStatisticsManager get() {
        // Each provider is called once per get, in argument order, so a throwing provider stops
        // construction before later ones are resolved.
        return newInstance(networkReceiverProvider.get(), sharedPrefsProvider.get(), transactionProvider.get(), scopeProvider.get(), flavorConstantsKtProvider.get());
    }

    public static NetworkStateManagerFactory create(Provider<NetworkReceiver> networkReceiverProvider,
                                                    Provider<UserPreferences> sharedPrefsProvider,
                                                    Provider<TvApi> transactionProvider,
                                                    Provider<CoroutineScope> scopeProvider,
                                                    Provider<FeatureConfig> flavorConstantsKtProvider) {
        return new NetworkStateManagerFactory(networkReceiverProvider, sharedPrefsProvider, transactionProvider, scopeProvider, flavorConstantsKtProvider);
    }

    /**
     * When a dependency is added, the argument order here, in get and in the fields must stay
     * aligned with the DownloadStatisticsManager constructor.
     */
    public static DownloadStatisticsManager newInstance(NetworkReceiver networkReceiver,
                                               UserPreferences sharedPrefs,
                                               TvApi transaction,
                                               CoroutineScope scope,
                                               FeatureConfig flavorConstantsKt) {
        return new DownloadStatisticsManager(networkReceiver, sharedPrefs, transaction, scope, flavorConstantsKt);
    }
}
