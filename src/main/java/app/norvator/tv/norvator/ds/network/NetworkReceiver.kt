/*
 * Tracks the connection type of the default network. At construction it reads the type of the
 * active network and registers a default-network callback. A change of type goes to the
 * ConnectionListener. A change between connected and not connected also updates a StateFlow and
 * calls every registered NetworkCallback. The instance queries and awaitConnection read that flow,
 * while the companion helpers work the type out directly from a ConnectivityManager.
 */
package app.norvator.tv.norvator.ds.network

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.norvator.tv.norvator.model.common.ConnectionType
import connection.ConnectionListener
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import java.util.concurrent.CopyOnWriteArraySet

/** Watches the default network on the ConnectivityManager and reports its changes to the listener and registered callbacks. */
class NetworkReceiver(
    application: Application,
    private val connectivityManager: ConnectivityManager,
    private val connectionListener: ConnectionListener
) {
    /**
     * onConnectionChanged fires only when connectivity flips, not when a connected network changes
     * type, such as Wi-Fi to mobile.
     */
    interface NetworkCallback {
        fun onConnectionChanged(isConnected: Boolean) {}
    }

    data class Connection(val type: String)

    /**
     * Seeded from the active network, so a first callback that reports the same type changes
     * nothing.
     */
    private var connectionType = getConnectionType(connectivityManager)
    /**
     * Holds only connected or not, so moving between connected types leaves it unchanged.
     */
    private val connected = MutableStateFlow(connectionType != ConnectionType.NONE)
    /**
     * The copy-on-write set lets callbacks be added or removed while a change is being dispatched,
     * and it ignores duplicate registrations.
     */
    private val callbacks = CopyOnWriteArraySet<NetworkCallback>()

    init {
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
                // onCapabilitiesChanged also fires for capability changes that keep the same type;
                // onConnectionTypeChanged drops those.
                onConnectionTypeChanged(capabilities.connectionType())
            }

            override fun onLost(network: Network) {
                onConnectionTypeChanged(ConnectionType.NONE)
            }
        })
    }

    private fun onConnectionTypeChanged(type: ConnectionType) {
        // Repeated reports of the same type are dropped, so the listener hears each change once.
        if (type == connectionType) return
        connectionType = type
        val isConnected = type != ConnectionType.NONE
        // Example: WIFI to MOBILE calls onConnectionTypeChanged(MOBILE) but no NetworkCallback.
        // WIFI to NONE calls onDisconnected and then every callback with false.
        if (isConnected) connectionListener.onConnectionTypeChanged(type) else connectionListener.onDisconnected()
        if (connected.value != isConnected) {
            connected.value = isConnected
            callbacks.forEach { it.onConnectionChanged(isConnected) }
        }
    }

    fun isConnected(): Boolean = connected.value

    fun isOnline(): Boolean = isConnected()

    fun isNetworkAvailable(): Boolean = isConnected()

    fun getConnectionType(): ConnectionType = connectionType

    /** Suspends until a network is connected. */
    suspend fun awaitConnection() {
        // Returns at once when already connected, because first checks the current value of the
        // StateFlow before waiting.
        connected.first { it }
    }

    /** Calls back on connection changes until the lifecycle is destroyed. */
    fun registerCallback(callback: NetworkCallback, lifecycle: Lifecycle) {
        callbacks += callback
        // The observer removes the callback on onDestroy, so callers need no matching unregister
        // call.
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                callbacks -= callback
            }
        })
    }

    companion object {
        /**
         * Gives NONE when there is no active network or it has no capabilities.
         */
        fun getConnectionType(connectivityManager: ConnectivityManager): ConnectionType =
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)?.connectionType() ?: ConnectionType.NONE

        fun getConnectionType(context: Context): ConnectionType =
            getConnectionType(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

        fun currentConnectionType(connectivityManager: ConnectivityManager): ConnectionType = getConnectionType(connectivityManager)

        fun isConnected(connectivityManager: ConnectivityManager): Boolean = getConnectionType(connectivityManager) != ConnectionType.NONE

        /**
         * The name of the type in lower case, e.g. MOBILE gives "mobile".
         */
        fun getConnection(connectivityManager: ConnectivityManager) = Connection(getConnectionType(connectivityManager).name.lowercase())

        /**
         * The order of checks matters: a network without the internet capability is NONE whatever
         * its transport, and any transport other than cellular or ethernet counts as WIFI.
         */
        private fun NetworkCapabilities.connectionType(): ConnectionType = when {
            !hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> ConnectionType.NONE
            hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectionType.MOBILE
            hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectionType.ETHERNET
            else -> ConnectionType.WIFI
        }
    }
}
