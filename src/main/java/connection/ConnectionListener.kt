/*
 * Callback contract for losing the connection or a connection-type change.
 */
package connection

import app.norvator.tv.norvator.model.common.ConnectionType

interface ConnectionListener {

    fun onDisconnected()

    fun onConnectionTypeChanged(connectionType: ConnectionType)
}
