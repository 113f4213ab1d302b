/*
 * Tells whether the current default network runs over cellular, Wi-Fi or Ethernet; each public
 * check is one call to the shared helper with a different transport constant.
 */
package app.norvator.tv.norvator.utils.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * The transport of the active network. With no active network (or no ConnectivityManager) all
 * three are false.
 */
object NetworkStatus {

    @JvmStatic
    fun isMobileDataOn(ctx: Context): Boolean = hasTransport(ctx, NetworkCapabilities.TRANSPORT_CELLULAR)

    @JvmStatic
    fun isWifiOn(ctx: Context): Boolean = hasTransport(ctx, NetworkCapabilities.TRANSPORT_WIFI)

    @JvmStatic
    fun isEthernetOn(ctx: Context): Boolean = hasTransport(ctx, NetworkCapabilities.TRANSPORT_ETHERNET)

    private fun hasTransport(ctx: Context, transport: Int): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // Only the default network is asked, so a device with both Wi-Fi and cellular connected
        // reports just the one in use.
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return capabilities.hasTransport(transport)
    }
}
