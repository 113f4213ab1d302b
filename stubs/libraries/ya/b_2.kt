// Stand-in for the Zenvoto SDK's push message handler (see v6/c_2.kt): it shows the message's
// notification (data "title", "body"; the channel that "channel_id" names, else the app's high one,
// "2"), whose tap starts the SDK's NotificationHandlerService with the message's "ems" data.
package ya

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.zenvoto.mobileengage.service.NotificationHandlerService

object b_2 {
    private var notificationId = 0

    /** Shows the Firebase push [message] that carries Zenvoto's data. */
    @JvmStatic
    fun b(context: Context, message: RemoteMessage) {
        val data = message.data
        val id = ++notificationId
        val tap = Intent(context, NotificationHandlerService::class.java).putExtra("ems", data["ems"])
        val notification = NotificationCompat.Builder(context, data["channel_id"] ?: "2")
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(data["title"])
            .setContentText(data["body"])
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getService(context, id, tap, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        context.getSystemService(NotificationManager::class.java)!!.notify("zenvoto", id, notification)
    }
}
