package heartbeat;

import javax.inject.Provider;

import wd.a0_2;

public final class HeartbeatTokenManagerFactory implements Provider {
    private final Provider<a0_2> okHttpClientProvider;

    public HeartbeatTokenManagerFactory(Provider<a0_2> okHttpClientProvider) {
        this.okHttpClientProvider = okHttpClientProvider;
    }

    public static HeartbeatTokenManagerFactory create(Provider<a0_2> okHttpClientProvider) {
        return new HeartbeatTokenManagerFactory(okHttpClientProvider);
    }

    public static HeartbeatClient newInstance(a0_2 okHttpClient) {
        return new HeartbeatClient(okHttpClient);
    }

    /**
     * A new HeartbeatClient per call, built from whatever client the provider supplies.
     */
    @Override
    public HeartbeatClient get() {
        return newInstance(okHttpClientProvider.get());
    }
}
