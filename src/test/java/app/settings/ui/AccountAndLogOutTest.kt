package app.settings.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import app.norvator.tv.norvator.webpage.WebPageActivity
import app.start.StartApp
import backend.BackendServer
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The account page and the log-out, reached from the settings tab of the main screen after a stored-token log-in. */
@RunWith(RobolectricTestRunner::class)
class AccountAndLogOutTest {

    @Test
    fun theProfileRowOpensTheAccountPageWithTheOperatorsAccountLink() {
        val backend = BackendServer.start(0)
        try {
            val main = openSettings(backend)
            StartApp.awaitValue(30) { main.findViewById<View>(R.id.profile_item)?.takeIf { it.isShown } }!!.performClick()
            val name = StartApp.awaitValue(30) { find(main.window.decorView) { it is TextView && it.text == "An Peeters" && it.isShown } }!!
            var row: View? = name
            while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
            row!!.performClick()
            val page = shadowOf(main).nextStartedActivity
            assertEquals(WebPageActivity::class.java.name, page.component?.className)
            assertEquals("https://www.vlaanderen-tv.example/mijn-account", page.getStringExtra("extra_url"))
        } finally {
            backend.stop()
        }
    }

    @Test
    fun logOutEndsTheDevicesLogInAndOpensTheLogInScreen() {
        val backend = BackendServer.start(0)
        try {
            val main = openSettings(backend)
            StartApp.awaitValue(30) { main.findViewById<View>(R.id.logoutButton)?.takeIf { it.isShown } }!!.performClick()
            val next = StartApp.awaitValue(30) { shadowOf(main).nextStartedActivity }!!
            assertEquals(TvApiLoginActivity::class.java.name, next.component?.className)
            assertTrue(main.isFinishing)
            val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
            assertEquals(null, prefs.getString("sso_token", null))
        } finally {
            backend.stop()
        }
    }

    private fun openSettings(backend: BackendServer): TVApiMainActivity {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
            .putString("sso_token", "sso-an-peeters-stored").commit()
        StartApp.pointAppAt(backend.baseUrl())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val loginIntent = StartApp.waitForNextScreen(splash)!!
        val login = Robolectric.buildActivity(TvApiLoginActivity::class.java, loginIntent).setup().get()
        StartApp.awaitValue(30) { login.isFinishing.takeIf { it } }
        shadowOf(splash).receiveResult(loginIntent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        val main = Robolectric.buildActivity(TVApiMainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val tab = StartApp.awaitValue(30) { find(main.window.decorView) { it is TextView && it.text == "Instellingen" } }!!
        var item: View? = tab
        while (item != null && !item.isClickable) item = item.parent as? View
        item!!.performClick()
        return main
    }

    private fun find(view: View, test: (View) -> Boolean): View? = if (test(view)) view else
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), test) } }
}
