/*
 * Creates HeartbeatController objects from a coroutine scope provider and a HeartbeatClient
 * provider; get resolves both on each call and hands them to newInstance, which calls the
 * controller constructor.
 */
package heartbeat;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class HeartbeatFactory implements Provider {

    private final Provider<CoroutineScope> scopeProvider;

    /**
     * Despite its name this provider yields HeartbeatClient values; HeartbeatTokenManagerFactory
     * in this package fits here, since its get returns a HeartbeatClient.
     */
    private final Provider<HeartbeatClient> heartbeatTokenManagerProvider;

    public HeartbeatFactory(Provider<CoroutineScope> scopeProvider, Provider<HeartbeatClient> heartbeatTokenManagerProvider) {
        this.scopeProvider = scopeProvider;
        this.heartbeatTokenManagerProvider = heartbeatTokenManagerProvider;
    }

    public static HeartbeatFactory create(Provider<CoroutineScope> scopeProvider, Provider<HeartbeatClient> heartbeatTokenManagerProvider) {
        return new HeartbeatFactory(scopeProvider, heartbeatTokenManagerProvider);
    }

    public static HeartbeatController newInstance(CoroutineScope scope, HeartbeatClient heartbeatTokenManager) {
        return new HeartbeatController(scope, heartbeatTokenManager);
    }

    @Override
    public HeartbeatController get() {
        return newInstance(scopeProvider.get(), heartbeatTokenManagerProvider.get());
    }
}
