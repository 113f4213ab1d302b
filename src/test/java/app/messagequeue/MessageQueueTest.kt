/*
 * Checks that changes made on the backend while the app runs reach open screens without the test
 * reloading them. Each test first waits until the backend reports the user's message queue as
 * open, and only then makes the change, so the change is sent while the app is listening.
 */
package app.messagequeue

import android.widget.TextView
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.start.StartApp
import backend.BackendServer
import nl.wellaria.vlaanderen.BuildConfig
import nl.wellaria.vlaanderen.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Live updates: the app keeps the operator's message queue open and reloads what a notification names. */
@RunWith(RobolectricTestRunner::class)
class MessageQueueTest {

    @Test
    fun aMinimumVersionRaisedWhileTheAppRunsReachesItAsAProfileChange() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            // takeIf turns false into null, so the wait goes on until the queue is open.
            StartApp.awaitValue(30) { backend.messageQueueOpen("an.peeters").takeIf { it } }!!
            // One above the build's own version code, so the running app falls under the minimum.
            backend.requireAppVersion(BuildConfig.VERSION_CODE + 1)
            assertEquals(ForceUpdateActivity::class.java.name, StartApp.waitForNextScreen(main)!!.component?.className)
        }
    }

    @Test
    fun aReminderSetAndRemovedOnAnotherDeviceShowsOnTheOpenDetails() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend, link = "vlaanderen://app/asset/epg-1")
            val details = Robolectric.buildActivity(TvApiDetailsActivity::class.java, StartApp.waitForNextScreen(main, 30)!!).setup().get()
            val reminder = { label: String -> StartApp.awaitValue(30) { StartApp.find(details.window.decorView) { it.id == R.id.reminder_item && it.isShown && (it as TextView).text == label } } }
            reminder("Herinner me")!!
            // Once the screen has loaded the user's lists, with the message queue open.
            StartApp.awaitValue(3) { null }
            // The wait just above, whose block never gives a value, only lets time pass while the
            // details load.
            StartApp.awaitValue(30) { backend.messageQueueOpen("an.peeters").takeIf { it } }!!
            // A second session, with its own serial and refresh token, acts as the other device;
            // its token signs the calls below.
            val token = JSONObject(StartApp.call(backend, "POST", "session", null, """{"RefreshToken":"sso-an-peeters-stored","Serial":"ipad-an-1"}""")).getString("token")
            StartApp.call(backend, "POST", "assets/epg-1/remind", token, "{}")
            reminder("Herinnering gezet")!!
            // After this list is posted the details are expected back at the unset label.
            StartApp.call(backend, "POST", "reminders", token, """{"reminders":["epg-1"]}""")
            reminder("Herinner me")!!
        }
    }
}
