package heartbeat;

import gd.a_2;

import wd.a0_2;

public final class HeartbeatTokenManagerFactory implements a_2 {
    private final a_2<a0_2> okHttpClientProvider;

    public HeartbeatTokenManagerFactory(a_2<a0_2> okHttpClientProvider) {
        this.okHttpClientProvider = okHttpClientProvider;
    }

    public static HeartbeatTokenManagerFactory create(a_2<a0_2> okHttpClientProvider) {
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
