package app.norvator.tv.norvator.login

import android.widget.ListView
import app.norvator.tv.norvator.login.login_types.norvator.PassLoginActivity
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.start.StartApp
import backend.BackendServer
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The legacy IDX log-in, which the launcher picks when the provision has no TV API authenticator. */
@RunWith(RobolectricTestRunner::class)
class LegacyLoginTest {

    @Test
    fun theLauncherOffersTheLogInMethodsAndThePasswordOneOpensItsScreen() {
        val backend = BackendServer.start(0).legacyLogIn()
        try {
            StartApp.pointAppAt(backend.baseUrl())
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            val loginIntent = StartApp.awaitValue(30) { StartApp.idle(1); shadowOf(splash).nextStartedActivity }!!
            assertEquals(LoginActivity::class.java.name, loginIntent.component?.className)
            val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
            val types = StartApp.awaitValue(30) { StartApp.idle(1); login.findViewById<ListView>(R.id.login_types_list)?.takeIf { it.count == 4 } }!!
            assertEquals(
                listOf("Aanmelden met je gsm-nummer", "Koppelen met een code", "Aanmelden met wachtwoord", "Inloggen"),
                StartApp.texts(types)
            )
            shadowOf(types).performItemClick(2)
            assertEquals(PassLoginActivity::class.java.name, shadowOf(login).nextStartedActivity?.component?.className)
        } finally {
            backend.stop()
        }
    }
}
