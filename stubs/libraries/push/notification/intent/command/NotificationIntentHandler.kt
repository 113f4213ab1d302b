// Stand-in for the Zenvoto SDK's commands of a tapped push notification (see v6/c_2.kt).
package push.notification.intent.command

import android.content.Context
import android.content.Intent
import org.json.JSONObject

class NotificationIntentHandler(private val context: Context) {

    /** Starts the app at its launcher screen. */
    fun openApp() {
        context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.let { context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }

    /** Hands the event [name] and its [payload] to the push event handler that the app set. */
    fun sendEvent(name: String, payload: JSONObject?) {
        v6.c_2.g().handler?.a(context, name, payload)
    }
}
