package heartbeat;

import gd.a_2;

import pd.m0_2;

public final class HeartbeatFactory implements a_2 {

    private final a_2<m0_2> scopeProvider;

    private final a_2<HeartbeatClient> heartbeatTokenManagerProvider;

    public HeartbeatFactory(a_2<m0_2> scopeProvider, a_2<HeartbeatClient> heartbeatTokenManagerProvider) {
        this.scopeProvider = scopeProvider;
        this.heartbeatTokenManagerProvider = heartbeatTokenManagerProvider;
    }

    public static HeartbeatFactory create(a_2<m0_2> scopeProvider, a_2<HeartbeatClient> heartbeatTokenManagerProvider) {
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
