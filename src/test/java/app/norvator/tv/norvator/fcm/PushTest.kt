/*
 * Hands push messages to the app's Firebase messaging service or to the messaging SDK's
 * notification handler service, then follows the shown notification or the started activities to
 * the screen they open. receive builds the messaging service, calls it directly and returns the
 * first notification posted. tap sends the main screen to the background around the handler
 * service's command and brings it back, then drains every activity start so it can check one of
 * them was the splash screen. Each test logs in first against its own backend.
 */
package app.norvator.tv.norvator.fcm

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.norvator.tv.norvator.webpage.WebPageActivity
import app.start.StartApp
import backend.BackendServer
import com.google.firebase.messaging.RemoteMessage
import com.zenvoto.mobileengage.service.NotificationHandlerService
import nl.wellaria.vlaanderen.BuildConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push messages: Firebase hands them to the app's messaging service, which shows them (marketing ones through the messaging SDK); a tap opens the app where they point. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * The token and its requested flag are written before log-in, so the log-in finds a token
     * already there and must send it to the backend.
     */
    @Test
    fun theLogInRegistersThePushTokenWithTheOperator() {
        BackendServer.start(0).use { backend ->
            // Firebase handed this device its token before (its servers can't be reached here).
            RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
                .putString("push_token", "fcm-token-1").putBoolean("push_token_requested", true).commit()
            StartApp.logInToMainScreen(backend)
            // The wait gives the token once the backend has one for the user; a token never sent
            // makes it null and fails.
            assertEquals("fcm-token-1", StartApp.awaitValue(10) { backend.pushToken("an.peeters") })
        }
    }

    @Test
    fun aPushMessageInTheBackgroundShowsItsNotificationWhichOpensTheAppAtItsLink() {
        BackendServer.start(0).use { backend ->
            StartApp.logInToMainScreen(backend)
            // The app is in the background: its process runs, as the one that receives the message, but not in front.
            val app = RuntimeEnvironment.getApplication()
            val process = ActivityManager.RunningAppProcessInfo(app.packageName, 1, arrayOf(app.packageName))
            // Cached importance keeps the process out of the foreground, so the message is handled
            // as for a background app.
            process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
            // The shadow ActivityManager then reports this process as the only one running.
            shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))
            val notification = receive(
                RemoteMessage.Builder("operator@fcm.googleapis.com")
                    .addData("title", "Nieuw: Rundskop").addData("body", "De film staat klaar.")
                    .addData("notificationActionUrl", "vlaanderen://app/asset/vod-4").build()
            )
            assertEquals("Nieuw: Rundskop", shadowOf(notification).contentTitle)
            // savedIntent is the intent inside the notification's PendingIntent; it opens the
            // splash screen, not the details.
            val link = shadowOf(notification.contentIntent).savedIntent
            assertEquals(SplashActivity::class.java.name, link.component?.className)
            val main = StartApp.openMainScreen(link)
            // The details screen is the next one the main screen starts, reached through the
            // log-in's screens.
            val details = StartApp.waitForNextScreen(main, 30)!!
            assertEquals(TvApiDetailsActivity::class.java.name, details.component?.className)
            assertEquals("vod-4", (details.getSerializableExtra("key_short_asset") as CurrentAssetInfo).asset.id)
        }
    }

    @Test
    fun aReminderPushShowsTheProgrammesReminderWhichOpensItsChannel() {
        BackendServer.start(0).use { backend ->
            StartApp.logInToMainScreen(backend)
            // A reminder message carries only short data keys and no title; the dt value is passed
            // as it stands.
            val notification = receive(
                RemoteMessage.Builder("operator@fcm.googleapis.com")
                    .addData("p", "Het Journaal").addData("ch", "Canvas").addData("l", "ch-2-journaal").addData("dt", "1800000000000").build()
            )
            // startsWith because the text goes on after the programme and channel names.
            assertTrue(shadowOf(notification).contentText.startsWith("Het Journaal - Canvas"))
            val details = StartApp.waitForNextScreen(StartApp.openMainScreen(shadowOf(notification.contentIntent).savedIntent), 30)!!
            // The link value names the programme, yet the screen opened is the channel's asset.
            assertEquals("ch-2", (details.getSerializableExtra("key_short_asset") as CurrentAssetInfo).asset.id)
        }
    }

    @Test
    fun aMarketingPushShowsItsNotificationWhoseTapOpensTheAppAtItsLink() {
        BackendServer.start(0).use { backend ->
            StartApp.logInToMainScreen(backend)
            // The default action's payload is a web link on the backend, as in an in-app message.
            val action = """{"default_action":{"name":"DeepLink","payload":{"url":"${backend.baseUrl()}links/rundskop"}}}"""
            val notification = receive(
                RemoteMessage.Builder("zenvoto@fcm.googleapis.com")
                    .addData("ems_msg", "true").addData("title", "Nieuw: Rundskop").addData("body", "De film staat klaar.")
                    .addData("ems", action).build()
            )
            assertEquals("Nieuw: Rundskop", shadowOf(notification).contentTitle)
            val next = Robolectric.buildActivity(TVApiMainActivity::class.java, tap(shadowOf(notification.contentIntent).savedIntent, TVApiMainActivity::class.java)).setup().get()
            // The log-in's screens, finished but not destroyed here, follow the link too: their main screens are passed over.
            val details = StartApp.awaitValue(30) { shadowOf(next).nextStartedActivity?.takeIf { it.component?.className == TvApiDetailsActivity::class.java.name } }!!
            assertEquals("vod-4", (details.getSerializableExtra("key_short_asset") as CurrentAssetInfo).asset.id)
        }
    }

    @Test
    fun aQuestionnairePushOpensTheQuestionnaireForThisApp() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            val action = """{"default_action":{"name":"CSAT","payload":{"baseurl":"${backend.baseUrl()}csat"}}}"""
            // The intent goes to the handler service directly, with only the action extra and no
            // notification received first.
            val page = tap(Intent(main, NotificationHandlerService::class.java).putExtra("ems", action), WebPageActivity::class.java)
            assertEquals("Vragenlijst", page.getStringExtra("extra_title"))
            val url = Uri.parse(page.getStringExtra("extra_url"))
            // With the query cleared only the base URL is compared; the app parameter is checked
            // on its own.
            assertEquals(backend.baseUrl() + "csat", url.buildUpon().clearQuery().build().toString())
            assertEquals(BuildConfig.VERSION_NAME, url.getQueryParameter("app"))
        }
    }

    /** Firebase hands [message] to the app's messaging service; gives the notification that it shows. */
    private fun receive(message: RemoteMessage): Notification {
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(message)
        val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // Each test posts one notification, so the first one is the message's.
        return StartApp.awaitValue(10) { shadowOf(notifications).allNotifications.firstOrNull() }!!
    }

    /**
     * A tap on a marketing notification while the app is in the background: the messaging SDK's
     * service runs it and opens the app, which comes to the front; gives the screen that it opens then.
     */
    private fun tap(intent: Intent, opens: Class<*>): Intent {
        // Pausing and stopping puts the app in the background before the handler service runs.
        StartApp.mainScreen.pause().stop()
        Robolectric.buildService(NotificationHandlerService::class.java, intent).create().startCommand(0, 1)
        // The same lifecycle as the system's when it brings the app back to the front.
        StartApp.mainScreen.restart().start().resume()
        val started = mutableListOf<Intent>()
        // Each call takes one activity start from the application's queue and records it in
        // started.
        val next = { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { started += it } }
        val screen = StartApp.awaitValue(30) { next()?.takeIf { it.component?.className == opens.name } }!!
        // The rest are drained too, so the splash check below sees every start, and none is left
        // for a later lookup.
        while (next() != null) continue
        // The splash screen among the starts shows the service opened the app itself, not only the
        // target screen.
        assertTrue(started.any { it.component?.className == SplashActivity::class.java.name })
        return screen
    }
}
