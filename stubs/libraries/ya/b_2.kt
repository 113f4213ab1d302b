// Stand-in for the Zenvoto SDK's push message handler (see v6/c_2.kt): it shows no notification.
package ya

import android.content.Context
import com.google.firebase.messaging.RemoteMessage

object b_2 {
    /** Push messages handed to the SDK, oldest first. */
    val received = mutableListOf<RemoteMessage>()

    /** Hands a Firebase push message to the SDK, which keeps it and shows nothing. */
    @JvmStatic
    fun b(context: Context, message: RemoteMessage) {
        received += message
    }
}
