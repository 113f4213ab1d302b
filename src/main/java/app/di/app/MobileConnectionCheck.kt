/*
 * Reports whether the device's current connection, as classified by NetworkReceiver, is of the
 * MOBILE connection type.
 */
package app.di.app

import android.content.Context
import app.norvator.tv.norvator.ds.network.NetworkReceiver
import app.norvator.tv.norvator.model.common.ConnectionType

object MobileConnectionCheck {
    @JvmStatic
    fun isMobileConnection(context: Context): Boolean {
        return NetworkReceiver.getConnectionType(context) == ConnectionType.MOBILE
    }
}
