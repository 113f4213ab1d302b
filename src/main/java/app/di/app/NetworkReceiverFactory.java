/*
 * Creates a NetworkReceiver from the Application, a ConnectivityManager and a ConnectionListener,
 * all taken from providers. The constructor and create only store the providers. get() resolves
 * all three on each call, in argument order, and passes them to the static provideNetworkReceiver,
 * so each call yields a separate receiver.
 */
package app.di.app;

import android.app.Application;
import android.net.ConnectivityManager;

import app.norvator.tv.norvator.ds.network.NetworkReceiver;

import connection.ConnectionListener;

import javax.inject.Provider;

public final class NetworkReceiverFactory implements Provider<NetworkReceiver> {
    private final Provider<Application> applicationProvider;

    private final Provider<ConnectivityManager> connectivityManagerProvider;

    private final Provider<ConnectionListener> networkListenerProvider;

    /**
     * The providers are not checked for null; a null one only fails, with a NullPointerException,
     * when get() dereferences it.
     */
    public NetworkReceiverFactory(Provider<Application> applicationProvider,
        Provider<ConnectivityManager> connectivityManagerProvider,
        Provider<ConnectionListener> networkListenerProvider) {
        this.applicationProvider = applicationProvider;
        this.connectivityManagerProvider = connectivityManagerProvider;
        this.networkListenerProvider = networkListenerProvider;
    }

    public static NetworkReceiverFactory create(Provider<Application> applicationProvider,
        Provider<ConnectivityManager> connectivityManagerProvider,
        Provider<ConnectionListener> networkListenerProvider) {
        return new NetworkReceiverFactory(applicationProvider, connectivityManagerProvider, networkListenerProvider);
    }

    /**
     * Static, so a receiver can be built from already resolved objects without creating a factory;
     * it adds no checks of its own.
     */
    public static NetworkReceiver provideNetworkReceiver(Application application,
        ConnectivityManager connectivityManager, ConnectionListener networkListener) {
        return new NetworkReceiver(application, connectivityManager, networkListener);
    }

    @Override
    public NetworkReceiver get() {
        return provideNetworkReceiver(applicationProvider.get(), connectivityManagerProvider.get(), networkListenerProvider.get());
    }
}
