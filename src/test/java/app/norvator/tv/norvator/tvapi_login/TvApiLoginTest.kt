/*
 * Drives log-in from the launcher. startFromLauncher builds SplashActivity, reads the intent it
 * starts and builds TvApiLoginActivity from that intent, returning all three. Each test points the
 * app at a fresh backend, sometimes after seeding user_preferences with a stored token or old
 * credentials. It then waits for the log-in screen to finish with RESULT_OK, or for a dialog to
 * appear. Views are found by a recursive search of the window's view tree, and the waits poll
 * until a value is non-null.
 */
package app.norvator.tv.norvator.tvapi_login

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.webpage.WebPageActivity
import androidx.appcompat.app.AlertDialog
import app.start.StartApp
import backend.BackendServer
import com.google.android.material.button.MaterialButton
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TvApiLoginTest {

    @Test
    fun storedSsoTokenLogsInWithoutTheWelcomePage() {
        BackendServer.start(0).use { backend ->
            storeSsoToken("sso-an-peeters-stored")
            StartApp.pointAppAt(backend.baseUrl())
            val login = startFromLauncher().login
            // Nothing is tapped: the stored token alone must finish the log-in screen.
            awaitFinish(login)
            assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        }
    }

    @Test
    fun anUnknownStoredTokenIsRefusedWithARetry() {
        BackendServer.start(0).use { backend ->
            storeSsoToken("sso-nobody")
            StartApp.pointAppAt(backend.baseUrl())
            val login = startFromLauncher().login
            // The refusal waits out the session's backoff (on the main looper's clock) first.
            val dialog = StartApp.awaitValue(30) { StartApp.idle(1); ShadowDialog.getLatestDialog() }
            // The dialog holds only a title and a retry button.
            assertEquals(listOf("Er ging iets mis", "Opnieuw proberen"), StartApp.texts(dialog!!.window!!.decorView))
            // The log-in screen stays open behind the dialog.
            assertTrue(!login.isFinishing)
        }
    }

    /**
     * Holds the splash, the intent it started and the log-in screen built from that intent, so
     * tests that hand the result back can destructure all three.
     */
    private data class Started(val splash: SplashActivity, val loginIntent: Intent, val login: TvApiLoginActivity)

    /** The launcher (opened by a link, if given) and the log-in screen that it starts. */
    private fun startFromLauncher(link: Intent? = null): Started {
        /**
         * A null link builds the splash without link data, as a plain launch would.
         */
        val splash = Robolectric.buildActivity(SplashActivity::class.java, link).setup().get()
        val loginIntent = StartApp.waitForNextScreen(splash)!!
        return Started(splash, loginIntent, Robolectric.buildActivity(TvApiLoginActivity::class.java, loginIntent).setup().get())
    }

    private fun storeSsoToken(token: String) {
        // commit writes synchronously, so the value is in place before the next activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
            .putString("sso_token", token).commit()
    }

    private fun awaitShown(activity: Activity, id: Int) =
        StartApp.awaitValue(30) { activity.findViewById<View>(id)?.takeIf { it.isShown } }!!

    /**
     * Returns null rather than failing if the screen never finishes; the result code check that
     * follows then fails instead.
     */
    private fun awaitFinish(activity: Activity) = StartApp.awaitValue(30) { activity.isFinishing.takeIf { it } }

    @Test
    fun demoUserLogsInFromTheWelcomePageAndReachesTheMainScreen() {
        BackendServer.start(0).use { backend ->
            StartApp.pointAppAt(backend.baseUrl())
            val (splash, loginIntent, login) = startFromLauncher()

            // The welcome page's labels come in the device's language (the stand-in's nl translations).
            val expected = listOf("Registreren", "Heb je al een account? Meld je aan", "Probeer de demo")
            // The labels are read fresh on each call, since the translated labels may replace the
            // first ones after loading.
            val labels = { listOf(R.id.auth_button, R.id.secondary_link, R.id.log_in_demo).map { login.findViewById<TextView>(it)!!.text.toString() } }
            // If the wait runs out, the current labels are compared instead, so the failure shows
            // what was on screen.
            assertEquals(expected, StartApp.awaitValue(30) { labels().takeIf { it == expected } } ?: labels())
            awaitShown(login, R.id.log_in_demo).performClick()
            awaitFinish(login)
            assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)

            // Hands the log-in result to the splash, which must then start the main screen.
            shadowOf(splash).receiveResult(loginIntent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
            assertEquals(TVApiMainActivity::class.java.name, shadowOf(splash).nextStartedActivity?.component?.className)
        }
    }

    @Test
    fun userNameAndPasswordLogInThroughTheSsoServiceAndAWrongPasswordIsRefused() {
        BackendServer.start(0).use { backend ->
            StartApp.pointAppAt(backend.baseUrl())
            val login = startFromLauncher().login

            awaitShown(login, R.id.secondary_link).performClick()
            // Waits until exactly two text fields show: the user name and the password.
            val inputs = StartApp.awaitValue(10) { textInputs(login).takeIf { it.size == 2 } }!!
            inputs[0].setText("an.peeters")
            inputs[1].setText("wrong-password")
            // The first enabled MaterialButton in the tree is taken as the button that proceeds.
            val proceed = StartApp.awaitValue(5) { findView(login.window.decorView) { it is MaterialButton && it.isEnabled } }!!
            proceed.performClick()
            val refusal = StartApp.awaitValue(10) { ShadowDialog.getLatestDialog() }!!
            assertTrue(StartApp.texts(refusal.window!!.decorView).contains("Aanmelden mislukt: controleer je gebruikersnaam en wachtwoord"))
            refusal.dismiss()

            // A cleared password must disable the button; idle lets the text change take effect
            // first.
            inputs[1].setText("")
            StartApp.idle(1)
            assertFalse("a cleared password is not sent", proceed.isEnabled)
            inputs[1].setText("vlaanderen1")
            StartApp.idle(1)
            // The correct password now logs in through the SSO service.
            proceed.performClick()
            awaitFinish(login)
            assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        }
    }

    private fun textInputs(activity: Activity) = findViews(activity.window.decorView) { it is EditText }.map { it as EditText }

    private fun findView(root: View, test: (View) -> Boolean) = findViews(root, test).firstOrNull()

    /**
     * Depth-first search: the view itself first, then each child's subtree in order, so findView's
     * firstOrNull returns the first match in that order.
     */
    private fun findViews(view: View, test: (View) -> Boolean): List<View> =
        (if (test(view)) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { findViews(group.getChildAt(it), test) } } ?: emptyList())

    @Test
    fun createAccountAndRecoverPasswordOpenTheProvisionedPages() {
        BackendServer.start(0).use { backend ->
            StartApp.pointAppAt(backend.baseUrl())
            val login = startFromLauncher().login

            awaitShown(login, R.id.auth_button).performClick()
            val signup = StartApp.waitForNextScreen(login)!!
            assertEquals(WebPageActivity::class.java.name, signup.component?.className)
            // The sign-up button opens a WebPageActivity whose URL extra comes from the backend's
            // provisioning.
            assertEquals("https://www.vlaanderen-tv.example/account/aanmaken", signup.getStringExtra("extra_url"))
            val page = Robolectric.buildActivity(WebPageActivity::class.java, signup).setup().get()
            // The web view must have loaded exactly the URL given in the extra.
            assertEquals(signup.getStringExtra("extra_url"), shadowOf(findView(page.window.decorView) { it is WebView } as WebView).lastLoadedUrl)

            // The sign-in link reveals the form that holds the forgotten-password link.
            awaitShown(login, R.id.secondary_link).performClick()
            StartApp.awaitValue(10) { findView(login.window.decorView) { it is TextView && it.text == "Wachtwoord vergeten?" } }!!.performClick()
            val recover = StartApp.waitForNextScreen(login)!!
            assertEquals("https://www.vlaanderen-tv.example/account/wachtwoord-vergeten", recover.getStringExtra("extra_url"))
        }
    }

    @Test
    fun atTheDeviceLimitAnotherDeviceIsRemovedAndTheLogInGoesOn() {
        BackendServer.start(0).use { backend ->
            storeSsoToken("sso-luc-dubois-stored")
            StartApp.pointAppAt(backend.baseUrl())
            val login = startFromLauncher().login

            val trash = StartApp.awaitValue(10) { findView(login.window.decorView) { it.id == R.id.trash_icon && it.isShown } }!!
            // Two other devices are listed, each with a trash icon.
            assertEquals(2, findViews(login.window.decorView) { it.id == R.id.trash_icon && it.isShown }.size)
            trash.performClick()
            val confirm = StartApp.awaitValue(5) { ShadowDialog.getLatestDialog() as? AlertDialog }!!
            // Confirming removes that device, and the log-in then finishes.
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            awaitFinish(login)
            assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        }
    }

    @Test
    fun aDeepLinkTokenLogsInOnceAndAUsedOneLeadsToTheWelcomePage() {
        BackendServer.start(0).use { backend ->
            StartApp.pointAppAt(backend.baseUrl())
            // A link that carries a one-time log-in token.
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("vlaanderen://login?token=login-an-peeters-mail"))
            val login = startFromLauncher(link).login
            awaitFinish(login)
            assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)

            // The token was used: the next start with the same link ends on the welcome page.
            storeSsoToken("")
            StartApp.restartApp()
            // The launcher starts again with the same link, whose token has already been used.
            val welcome = startFromLauncher(link).login
            // The demo button showing marks the welcome page.
            awaitShown(welcome, R.id.log_in_demo)
            assertTrue(!welcome.isFinishing)
        }
    }

    @Test
    fun aLegacyLogInMovesToTheTvApiOnProvision() {
        BackendServer.start(0).use { backend ->
            val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
            // Old-style credentials in user_preferences, with no SSO token stored.
            prefs.edit().putString("username", "an.peeters").putString("password", "vlaanderen1").commit()
            StartApp.pointAppAt(backend.baseUrl())
            val login = startFromLauncher().login
            awaitFinish(login)
            assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
            // The migration flag must be set once the old credentials have moved to the TV API.
            assertTrue(prefs.getBoolean("migration_done", false))
        }
    }
}
