/*
 * Builds HeartbeatClient objects around an OkHttpClient taken from a provider; each get call reads
 * the provider and constructs a new client.
 */
package heartbeat;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class HeartbeatTokenManagerFactory implements Provider {
    private final Provider<OkHttpClient> okHttpClientProvider;

    public HeartbeatTokenManagerFactory(Provider<OkHttpClient> okHttpClientProvider) {
        this.okHttpClientProvider = okHttpClientProvider;
    }

    public static HeartbeatTokenManagerFactory create(Provider<OkHttpClient> okHttpClientProvider) {
        return new HeartbeatTokenManagerFactory(okHttpClientProvider);
    }

    /**
     * Static variant for callers that already hold a resolved OkHttpClient.
     */
    public static HeartbeatClient newInstance(OkHttpClient okHttpClient) {
        return new HeartbeatClient(okHttpClient);
    }

    @Override
    public HeartbeatClient get() {
        return newInstance(okHttpClientProvider.get());
    }
}
