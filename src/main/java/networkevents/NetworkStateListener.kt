/*
 * Declares a NetworkReceiver.NetworkCallback with no constructor parameters and no members of its
 * own.
 */
package networkevents

import app.norvator.tv.norvator.ds.network.NetworkReceiver

class NetworkStateListener(
) : NetworkReceiver.NetworkCallback
