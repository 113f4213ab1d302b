package heartbeat;

import javax.inject.Provider;

import pd.m0_2;

public final class HeartbeatFactory implements Provider {

    private final Provider<m0_2> scopeProvider;

    private final Provider<HeartbeatClient> heartbeatTokenManagerProvider;

    public HeartbeatFactory(Provider<m0_2> scopeProvider, Provider<HeartbeatClient> heartbeatTokenManagerProvider) {
        this.scopeProvider = scopeProvider;
        this.heartbeatTokenManagerProvider = heartbeatTokenManagerProvider;
    }

    public static HeartbeatFactory create(Provider<m0_2> scopeProvider, Provider<HeartbeatClient> heartbeatTokenManagerProvider) {
        return new HeartbeatFactory(scopeProvider, heartbeatTokenManagerProvider);
    }

    public static HeartbeatController newInstance(m0_2 scope, HeartbeatClient heartbeatTokenManager) {
        return new HeartbeatController(scope, heartbeatTokenManager);
    }

    /**
     * A new controller per call; whether controllers share one HeartbeatClient depends only on
     * heartbeatTokenManagerProvider.
     */
    @Override
    public HeartbeatController get() {
        return newInstance(scopeProvider.get(), heartbeatTokenManagerProvider.get());
    }
}
