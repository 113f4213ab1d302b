package app.zenvoto

import com.google.firebase.messaging.RemoteMessage

/**
 * Adds handling of incoming Firebase push messages on top of the Zenvoto API.
 */
interface ZenvotoHelper : ZenvotoApi {

    fun onMessageReceived(remoteMessage: RemoteMessage)

}
