/*
 * Receives Firebase Cloud Messaging pushes and turns them into in-app events, reminder broadcasts
 * or system notifications. onMessageReceived first offers the message to AppSingletons, stops if
 * push is disabled in the feature config, and then routes by data key in a fixed order: ems_msg
 * goes to the Zenvoto helper, no to change events posted through the IntentEvents map, p to a
 * reminder event plus a broadcast to NotificationReceiver, and anything else to a notification.
 * Every notification gets its builder from createBuilder, which registers an app-named channel on
 * Android O and newer, and is posted by postNotification under a random id. onNewToken marks the
 * token as not sent and asks the refresher to register it again.
 */
package app.norvator.tv.norvator.fcm

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import app.di.AppSingletons
import app.prefs2.IntentEvents
import app.prefs2.UserPreferences
import app.zenvoto.ZenvotoHelper
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.ds.models.listeners.Client
import app.norvator.tv.norvator.ds.models.program.UProgram
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.network.NotificationReceiver
import app.ui.withFlagMask
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import messaging.token.MessagingTokenRefresher
import java.net.HttpURLConnection
import java.net.URL
import java.util.Random
import javax.inject.Inject
import nl.wellaria.vlaanderen.R

@Suppress("DEPRECATION", "UNCHECKED_CAST")
class MyFirebaseMessagingService : FirebaseMessagingService() {

    @Inject
    lateinit var firebaseInitializer: MessagingTokenRefresher

    @Inject
    lateinit var sharedPreferenceHelper: UserPreferences

    @Inject
    lateinit var broadcastIntentMap: IntentEvents

    @Inject
    lateinit var zenvotoHelper: ZenvotoHelper

    /**
     * Injection runs when the object is constructed, so all four lateinit fields are set before
     * onNewToken or onMessageReceived can use them.
     */
    init {
        ExApplication.appComponent().inject(this)
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createChannel(notificationManager: NotificationManager): String {
        val appName = ExApplication.appComponent().featureConfig().appName
        // For an appName of "Foo" the id is "com.norvator.tv.Foo". Creating a channel whose id
        // already exists updates that channel and does not add a second one, so this can run for
        // every notification.
        val channelId = "com.norvator.tv.$appName"
        notificationManager.createNotificationChannel(NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT))
        return channelId
    }

    /**
     * Each button opens the splash screen with the URL as both the intent data and the
     * notificationAction extra. All these PendingIntents use request code 0, and matching ignores
     * extras but compares data, so buttons with different URLs get separate PendingIntents.
     */
    private fun addActionButton(builder: NotificationCompat.Builder, actionUrl: String?, buttonTitle: String?) {
        val myIntent = Intent(this, SplashActivity::class.java).apply {
            // The launch screen follows the links of VIEW intents only.
            action = Intent.ACTION_VIEW
            data = Uri.parse(actionUrl)
            putExtra("notificationAction", actionUrl)
        }
        // FLAG_ONE_SHOT lets the PendingIntent be sent only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, myIntent, withFlagMask(PendingIntent.FLAG_ONE_SHOT))
        val action = NotificationCompat.Action.Builder(R.drawable.ic_stat_notification, buttonTitle, pendingIntent).build()
        builder.addAction(action)
    }

    /**
     * The download blocks the calling thread. The callback then adds the picture style and posts
     * the notification, with a null bitmap if the download failed.
     */
    private fun loadImageAndNotify(
        builder: NotificationCompat.Builder,
        imageUrl: String?,
        title: String?,
        body: String?,
        notificationManager: NotificationManager
    ) {
        // Call downloadBitmap and pass a lambda function as the callback
        downloadBitmap(imageUrl) { bitmap ->
            showBigPictureNotification(builder, this, title, body, notificationManager, bitmap)
        }
    }

    private fun addContentIntent(builder: NotificationCompat.Builder, notificationActionUrl: String?) {
        val intent1 =
            Intent(this, SplashActivity::class.java).apply {
                action = Intent.ACTION_VIEW
                data = Uri.parse(notificationActionUrl)
                // CLEAR_TOP removes activities above an existing splash instance, so a tap on the
                // notification body lands on that instance.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                putExtra("notificationAction", notificationActionUrl)
            }
        val pIntent = PendingIntent.getActivity(this, 0, intent1, withFlagMask(PendingIntent.FLAG_ONE_SHOT))
        builder.setContentIntent(pIntent)
    }

    /**
     * Any failure, such as a null or malformed URL, a network error or a failed cast, is caught,
     * and the callback then receives null. decodeStream also returns null for data it cannot
     * decode.
     */
    private fun downloadBitmap(imageUrl: String?, onBitmapLoaded: Client<Bitmap?>) {
        try {
            val myFileUrl = URL(imageUrl)
            val conn = myFileUrl.openConnection() as HttpURLConnection
            val image = try {
                conn.doInput = true
                conn.connect()
                conn.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                conn.disconnect()
            }
            onBitmapLoaded.give(image)
        } catch (e: Exception) {
            onBitmapLoaded.give(null)
        }
    }

    private fun createBuilder(notificationManager: NotificationManager): NotificationCompat.Builder {
        // Channels do not exist below Android O, and NotificationCompat ignores the empty id
        // there.
        val channelId: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createChannel(notificationManager) else ""
        return NotificationCompat.Builder(this, channelId)
    }

    private fun showNotification(data: Map<String, String>) {
        val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder: NotificationCompat.Builder = createBuilder(notificationManager)
        builder.setColor(ResourcesCompat.getColor(resources, R.color.notificationColor, null))

        // A button is added only when its URL key exists. Its title key may be absent, and the
        // title is then null.
        if (data.containsKey("buttonOneActionUrl")) addActionButton(builder, data["buttonOneActionUrl"], data["buttonOneTitle"])
        if (data.containsKey("buttonTwoActionUrl")) addActionButton(builder, data["buttonTwoActionUrl"], data["buttonTwoTitle"])
        if (data.containsKey("notificationActionUrl")) addContentIntent(builder, data["notificationActionUrl"])

        // With imageUrl, the post happens inside the download callback. Without it, the
        // notification is posted at once.
        if (data.containsKey("imageUrl")) loadImageAndNotify(builder, data["imageUrl"], data["title"], data["body"], notificationManager) else postNotification(
            builder, data["title"], data["body"], notificationManager
        )
    }

    private fun handleProgramReminder(data: Map<String, String>) {
        notifyReminder()
        sendReminderBroadcast(data)
    }

    private fun handleNotificationType(data: Map<String, String>) {
        // Values of no other than these four are ignored.
        data["no"]?.let { type ->
            when (type) {
                "product" -> notifyEntitlementsChanged()
                "fave" -> notifyFavoritesChanged()
                "pnm" -> notifyPickMixChanged()
                "session" -> notifySessionChanged()
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The token is marked as not sent before the helper and the refresher receive the new
        // value.
        sharedPreferenceHelper.setPushTokenSent(false)
        zenvotoHelper.setPushToken(token)
        firebaseInitializer.refreshToken()
    }

    /**
     * dt wins when present, and a non-numeric dt throws NumberFormatException out of this method.
     * Otherwise the start time is taken from the location id l. If both are absent, the result is
     * 0, which sendReminderBroadcast treats as unknown.
     */
    private fun parseStartTime(data: Map<String, String>): Long {
        // Try to parse startTime from "dt" or "l" fields
        return data["dt"]?.toLong() ?: data["l"]?.let { UProgram.crackLocIdForStartTime(it) } ?: 0
    }


    private fun isAppInForeground(): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // This returns true when a process named after the package is listed with foreground
        // importance.
        val processes = activityManager.runningAppProcesses
        processes?.forEach { process ->
            if (process.processName == packageName &&
                process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true
            }
        }
        return false
    }

    private fun postNotification(builder: NotificationCompat.Builder, title: String?, body: String?, notificationManager: NotificationManager) {
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val rand = Random()
        // The id is random in 0..59999, so posts usually appear separately. Two posts that draw
        // the same id replace each other.
        val notificationId = rand.nextInt(60000)
        builder.setSmallIcon(R.drawable.ic_stat_notification)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)

        notificationManager.notify(notificationId, builder.build())
    }

    /**
     * Used when the app is in the foreground or the data map is empty. Title and body come from
     * the notification payload and are null if it has none. A tap opens the splash screen with
     * SINGLE_TOP.
     */
    private fun showFallbackNotification(notification: RemoteMessage.Notification?) {
        val intent = Intent(this, SplashActivity::class.java)
            .apply { addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP) }
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, withFlagMask(PendingIntent.FLAG_ONE_SHOT))
        val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = createBuilder(notificationManager).apply {
            setContentIntent(pendingIntent)
        }
        postNotification(builder, notification?.title, notification?.body, notificationManager)
    }

    private fun sendReminderBroadcast(data: Map<String, String>) {
        // Missing fields default to "" so that a single check can skip the broadcast. For example,
        // l, ch="One" and p="News" with dt="5000" send programStartTime 5000, but a missing ch
        // sends nothing.
        val programLocId = data["l"] ?: ""
        val appName = ExApplication.appComponent().featureConfig().appName
        val channelName = data["ch"] ?: ""
        val programName = data["p"] ?: ""
        val programStartTime = parseStartTime(data)

        if (programLocId.isNotEmpty() && channelName.isNotEmpty() && programName.isNotEmpty() && programStartTime != 0L) {
            val intent = Intent(this, NotificationReceiver::class.java).apply {
                // The component is set, and setPackage also restricts delivery to this app's
                // package.
                setPackage(packageName)
                putExtra("channelName", channelName)
                putExtra("programStartTime", programStartTime)
                putExtra("programName", programName)
                putExtra("programLocId", programLocId)
                // Same channel id and name that createChannel builds.
                putExtra("fcm_channel_id", "com.norvator.tv.$appName")
                putExtra("fcm_channel_name", appName)
            }
            sendBroadcast(intent)
        }
    }

    private fun notifyEntitlementsChanged() {
        val intent = Intent("entitlementsChanged")
        // The event is delivered only if IntentEvents has an entry for this action, and is
        // silently dropped otherwise. postValue, as on LiveData, may be called off the main
        // thread.
        broadcastIntentMap.map[intent.action]?.postValue(intent)
    }

    private fun notifyFavoritesChanged() {
        val intent = Intent("favoritesChanged").apply { setPackage(packageName) }
        broadcastIntentMap.map[intent.action]?.postValue(intent)
    }

    private fun notifyPickMixChanged() {
        val intent = Intent("pickMixChanged")
        broadcastIntentMap.map[intent.action]?.postValue(intent)
    }

    private fun notifyReminder() {
        val intent = Intent("app.norvator.tv.online.Reminder")
        broadcastIntentMap.map[intent.action]?.postValue(intent)
    }

    private fun notifySessionChanged() {
        val intent = Intent("sessionChanged")
        broadcastIntentMap.map[intent.action]?.postValue(intent)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        // This check runs before the push-enabled check, so AppSingletons sees messages even when
        // push is disabled.
        if (AppSingletons.instance.handleRemoteMessage(message)) {
            return
        }

        val data = message.data

        if (!ExApplication.appComponent().featureConfig().isPushEnabled) return

        val inForegound = isAppInForeground()

        // Branch order sets priority: a message carrying both no and p only gets the no handling.
        // In the foreground every remaining message takes the fallback, so buttons, images and
        // content links apply only in the background.
        when {
            data.containsKey("ems_msg") -> zenvotoHelper.onMessageReceived(message)
            data.containsKey("no") -> handleNotificationType(data)
            data.containsKey("p") -> handleProgramReminder(data)
            inForegound || data.isEmpty() -> showFallbackNotification(message.notification)
            else -> showNotification(data)
        }
    }


    companion object {
        /**
         * Title, body, icon and sound are set on the same builder afterwards by postNotification.
         */
        private fun showBigPictureNotification(
            builder: NotificationCompat.Builder,
            service: MyFirebaseMessagingService,
            title: String?,
            body: String?,
            notificationManager: NotificationManager,
            bitmap: Bitmap?
        ) {
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
            service.postNotification(builder, title, body, notificationManager)
        }
    }
}
