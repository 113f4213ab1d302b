package app.messagequeue

import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.start.StartApp
import backend.BackendServer
import nl.wellaria.vlaanderen.BuildConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Live updates: the app keeps the operator's message queue open and reloads what a notification names. */
@RunWith(RobolectricTestRunner::class)
class MessageQueueTest {

    @Test
    fun aMinimumVersionRaisedWhileTheAppRunsReachesItAsAProfileChange() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            StartApp.awaitValue(30) { backend.messageQueueOpen("an.peeters").takeIf { it } }!!
            backend.requireAppVersion(BuildConfig.VERSION_CODE + 1)
            assertEquals(ForceUpdateActivity::class.java.name, StartApp.waitForNextScreen(main)!!.component?.className)
        }
    }
}
