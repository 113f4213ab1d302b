package app.norvator.tv.norvator.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import app.norvator.tv.norvator.login.login_types.norvator.PassLoginActivity
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.start.StartApp
import backend.BackendServer
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

    @Test
    fun userNameAndPasswordPairTheDeviceAndTheLogInFinishesWithTheLegacySession() {
        val backend = BackendServer.start(0).legacyLogIn()
        try {
            val (login, passIntent) = chooseLogInType(backend, 2)
            val pass = Robolectric.buildActivity(PassLoginActivity::class.java, passIntent).setup().get()
            pass.findViewById<EditText>(R.id.login_edit_text)!!.setText("an.peeters")
            pass.findViewById<EditText>(R.id.password_field)!!.setText("wrong")
            pass.findViewById<View>(R.id.login_btn)!!.performClick()
            StartApp.awaitValue(20) { StartApp.texts(pass.window.decorView).takeIf { "Verkeerde gebruikersnaam of wachtwoord" in it } }!!
            assertTrue(!pass.isFinishing)

            pass.findViewById<EditText>(R.id.password_field)!!.setText("vlaanderen1")
            pass.findViewById<View>(R.id.login_btn)!!.performClick()
            StartApp.awaitValue(20) { pass.isFinishing.takeIf { it } }
            assertEquals(Activity.RESULT_OK, shadowOf(pass).resultCode)
            // Back on the choice, the pairing opens the session (login.aspx, the legacy token, POST session).
            shadowOf(login).receiveResult(passIntent, shadowOf(pass).resultCode, shadowOf(pass).resultIntent)
            StartApp.awaitValue(30) { login.isFinishing.takeIf { it } }
            assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        } finally {
            backend.stop()
        }
    }

    /** Starts from the launcher against the legacy stand-in and picks the log-in type at index; the screen that it opens. */
    private fun chooseLogInType(backend: BackendServer, index: Int): Pair<LoginActivity, Intent> {
        StartApp.pointAppAt(backend.baseUrl())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val loginIntent = StartApp.awaitValue(30) { StartApp.idle(1); shadowOf(splash).nextStartedActivity }!!
        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
        val types = StartApp.awaitValue(30) { StartApp.idle(1); login.findViewById<ListView>(R.id.login_types_list)?.takeIf { it.count == 4 } }!!
        shadowOf(types).performItemClick(index)
        return login to shadowOf(login).nextStartedActivity
    }
}
