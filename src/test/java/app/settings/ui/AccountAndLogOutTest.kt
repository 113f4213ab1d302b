/*
 * Drives the app's settings tab and its account and log-out rows under Robolectric, against a
 * BackendServer that `use` closes when each test ends. Every test goes through openSettings, which
 * logs in and selects the fifth bottom tab. The tests then wait for a row to be shown and click
 * it. They check the next activity started from the main screen, the texts shown afterwards, the
 * stored preferences, or the backend's answers. The helpers shownText, editTexts and
 * clickableAncestor only search the main window's view tree and keep no state between tests.
 */
package app.settings.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import app.norvator.tv.norvator.webpage.WebPageActivity
import app.start.StartApp
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import nl.wellaria.vlaanderen.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The account page and the log-out, reached from the settings tab of the main screen after a stored-token log-in. */
@RunWith(RobolectricTestRunner::class)
class AccountAndLogOutTest {

    @Test
    fun theProfileRowOpensTheAccountPageWithTheOperatorsAccountLink() {
        BackendServer.start(0).use { backend ->
            val main = openSettings(backend)
            // The lambda gives null while the row is missing or hidden, so awaitValue keeps asking
            // until it is shown; the `!!` fails the test if it never is.
            StartApp.awaitValue(30) { main.findViewById<View>(R.id.profile_item)?.takeIf { it.isShown } }!!.performClick()
            // The account's name on its row (a member tile may show the same name).
            val name = StartApp.awaitValue(30) {
                // A match must also have a clickable view somewhere between it and the root, which
                // skips copies of the same name that sit outside any row that takes clicks.
                StartApp.find(main.window.decorView) { it is TextView && it.text == "An Peeters" && it.isShown && generateSequence<View>(it) { v -> v.parent as? View }.any { v -> v.isClickable } }
            }!!
            clickableAncestor(name).performClick()
            // nextStartedActivity takes the intent off Robolectric's queue of started activities,
            // so it can be read only once.
            val page = shadowOf(main).nextStartedActivity
            assertEquals(WebPageActivity::class.java.name, page.component?.className)
            assertEquals("https://www.vlaanderen-tv.example/mijn-account", page.getStringExtra("extra_url"))
        }
    }

    @Test
    fun theAccountFunctionShowsTheAccountAndSavesAChangedFieldAndRefusesAWrongCurrentPassword() {
        BackendServer.start(0).use { backend ->
            backend.tvApiSsoLogIn()
            val main = openSettings(backend)
            StartApp.awaitValue(30) { main.findViewById<View>(R.id.profile_item)?.takeIf { it.isShown } }!!.performClick()
            // After the e-mail value is tapped, exactly one EditText must be shown, so editTexts
            // waits for a count of one.
            StartApp.tap(shownText(main, "an.peeters@example.be"))
            editTexts(main, 1)[0].setText("an@peeters.be")
            StartApp.tap(shownText(main, "Opslaan"))
            // The account page asks the account again: the stand-in's saved value shows.
            shownText(main, "an@peeters.be")

            StartApp.tap(shownText(main, "Wachtwoord wijzigen"))
            // The two shown inputs come in tree order: the current password at index 0 and the new
            // one at index 1.
            val passwords = editTexts(main, 2)
            passwords[0].setText("not-my-password")
            passwords[1].setText("nieuw-wachtwoord")
            StartApp.tap(shownText(main, "Opslaan"))
            shownText(main, "Het huidige wachtwoord klopt niet")
        }
    }

    /**
     * The text must match exactly after toString and the view must be shown; the first such view
     * found is returned.
     */
    private fun shownText(main: TVApiMainActivity, text: String) =
        StartApp.awaitValue(30) { StartApp.find(main.window.decorView) { it is TextView && it.text.toString() == text && it.isShown } }!!

    /**
     * Walks the tree breadth first: each level maps to all children of its ViewGroups, and ifEmpty
     * { null } ends the sequence at the first level with no children. The list is kept only when
     * the number of shown EditTexts equals count, else null, so a screen with 1 of 2 fields still
     * opening is asked again.
     */
    private fun editTexts(main: TVApiMainActivity, count: Int): List<EditText> = StartApp.awaitValue(30) {
        generateSequence(listOf<View>(main.window.decorView)) { level -> level.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) } ?: emptyList() }.ifEmpty { null } }
            .flatten().filterIsInstance<EditText>().filter { it.isShown }.toList().takeIf { it.size == count }
    }!!

    @Test
    fun logOutEndsTheDevicesLogInAndOpensTheLogInScreen() {
        BackendServer.start(0).use { backend ->
            val main = openSettings(backend)
            StartApp.awaitValue(30) { main.findViewById<View>(R.id.logoutButton)?.takeIf { it.isShown } }!!.performClick()
            // The click may start the next screen later, so the queue is polled until an intent
            // appears.
            val next = StartApp.awaitValue(30) { shadowOf(main).nextStartedActivity }!!
            assertEquals(TvApiLoginActivity::class.java.name, next.component?.className)
            assertTrue(main.isFinishing)
            val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
            // After log-out no "sso_token" entry is left in "user_preferences"; a missing key
            // reads back as the null default.
            assertEquals(null, prefs.getString("sso_token", null))
        }
    }

    @Test
    fun aDeviceRemovedFromAnotherDeviceIsLoggedOutToTheLogInScreen() {
        BackendServer.start(0).use { backend ->
            val main = openSettings(backend)
            // Another device of the account (the iPad of the data) removes this one.
            val session = StartApp.call(backend, "POST", "session", null, """{"RefreshToken":"sso-an-peeters-stored","Serial":"ipad-an-1"}""")
            // The "token" of this session authorises the device list and the removal for the same
            // account.
            val token = JSONObject(session).getString("token")
            val devices = JSONObject(StartApp.call(backend, "GET", "devices", token, null)).getJSONArray("devices")
            // This device's id is the only one that is neither of the two known ids; first throws
            // if no such id is listed.
            val thisDevice = (0 until devices.length()).map { devices.getJSONObject(it).getString("id") }
                .first { it != "ipad-an-1" && it != "stb-an-1" }
            StartApp.call(backend, "POST", "devices", token, """{"remove":["$thisDevice"]}""")

            // The next call of this device: the list of connected devices in the settings.
            StartApp.awaitValue(30) { main.findViewById<View>(R.id.connectedDevicesItem)?.takeIf { it.isShown } }!!.performClick()
            // The backend now refuses this device, and the app answers with the log-in screen.
            val next = StartApp.awaitValue(30) { shadowOf(main).nextStartedActivity }!!
            assertEquals(TvApiLoginActivity::class.java.name, next.component?.className)
        }
    }

    private fun openSettings(backend: BackendServer): TVApiMainActivity {
        val main = StartApp.logInToMainScreen(backend)
        // The settings are the last of the profile's bottom tabs.
        val tabs = StartApp.awaitValue(30) { (StartApp.find(main.window.decorView) { it is BottomNavigationView } as? BottomNavigationView)?.takeIf { it.menu.size() == 5 } }!!
        // Setting selectedItemId to the fifth item's id selects that tab as a tap would; callers
        // then wait for the rows they need.
        tabs.selectedItemId = tabs.menu.getItem(4).itemId
        return main
    }

    /** The view, or the nearest view around it, that takes clicks (a row, a tab). */
    private fun clickableAncestor(view: View): View =
        generateSequence(view) { it.parent as? View }.first { it.isClickable }
}
