package app.norvator.tv.norvator.fcm

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.start.StartApp
import backend.BackendServer
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push messages: Firebase hands them to the app's messaging service, which shows them; a tap opens the app where they point. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    @Test
    fun theLogInRegistersThePushTokenWithTheOperator() {
        BackendServer.start(0).use { backend ->
            // Firebase handed this device its token before (its servers can't be reached here).
            RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
                .putString("push_token", "fcm-token-1").putBoolean("push_token_requested", true).commit()
            StartApp.logInToMainScreen(backend)
            assertEquals("fcm-token-1", StartApp.awaitValue(10) { backend.pushToken("an.peeters") })
        }
    }

    @Test
    fun aPushMessageInTheBackgroundShowsItsNotificationWhichOpensTheAppAtItsLink() {
        BackendServer.start(0).use { backend ->
            StartApp.logInToMainScreen(backend)
            val app = RuntimeEnvironment.getApplication()
            // The app is in the background: no process of it runs in front.
            shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(emptyList())
            val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            service.onMessageReceived(
                RemoteMessage.Builder("operator@fcm.googleapis.com")
                    .addData("title", "Nieuw: Rundskop").addData("body", "De film staat klaar.")
                    .addData("notificationActionUrl", "vlaanderen://app/asset/vod-4").build()
            )
            val notification = StartApp.awaitValue(10) { shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.firstOrNull() }!!
            assertEquals("Nieuw: Rundskop", shadowOf(notification).contentTitle)
            val link = shadowOf(notification.contentIntent).savedIntent
            assertEquals(SplashActivity::class.java.name, link.component?.className)
            val main = StartApp.openMainScreen(link)
            val details = StartApp.waitForNextScreen(main, 30)!!
            assertEquals(TvApiDetailsActivity::class.java.name, details.component?.className)
            assertEquals("vod-4", (details.getSerializableExtra("key_short_asset") as CurrentAssetInfo).asset.id)
        }
    }
}
