package app.norvator.tv.norvator.tvapi

import android.content.Intent
import android.widget.TextView
import app.norvator.tv.norvator.login.ForceUpdateActivity
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.start.StartApp
import backend.BackendServer
import nl.wellaria.vlaanderen.BuildConfig
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The operator's minimum app version: above this build's, the app asks for an update and goes no further. */
@RunWith(RobolectricTestRunner::class)
class ForcedUpdateTest {

    @Test
    fun aMinimumVersionAboveThisBuildLeadsToTheUpdateScreenWhichStays() {
        BackendServer.start(0).use { backend ->
            backend.requireAppVersion(BuildConfig.VERSION_CODE + 1)
            val main = StartApp.logInToMainScreen(backend)
            val update = StartApp.waitForNextScreen(main)!!
            assertEquals(ForceUpdateActivity::class.java.name, update.component?.className)
            val screen = Robolectric.buildActivity(ForceUpdateActivity::class.java, update).setup().get()
            assertEquals("Er is een nieuwe versie van de app. Werk de app bij om verder te gaan.", screen.findViewById<TextView>(R.id.force_update_message)!!.text)
            // Its version check stays in force: resumed, it neither finishes nor goes back to the start.
            assertTrue(!screen.isFinishing)
            screen.findViewById<TextView>(R.id.update_button)!!.performClick()
            val store = shadowOf(screen).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("market://details?id=" + BuildConfig.APPLICATION_ID, store.dataString)

            // The next start stops at the update screen at once.
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            assertEquals(ForceUpdateActivity::class.java.name, StartApp.waitForNextScreen(splash)!!.component?.className)
        }
    }
}
