/*
 * Drives the app through launcher links with Robolectric; each test starts a backend on a free
 * port and closes it when the block ends. Most tests have StartApp log in to the main screen with
 * a link. They then poll with awaitValue until the expected text, fragment or next started intent
 * appears, and check the selected bottom tab or that intent's target. The log-in link test instead
 * builds the splash screen itself and feeds the intent the splash starts into the log-in screen.
 */
package app.norvator.tv.norvator.tvapi

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import app.download.quality.DownloadsFragment
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import app.start.StartApp
import backend.BackendServer
import com.google.android.material.bottomnavigation.BottomNavigationView
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Links that the launcher opens: pages of the main screen once logged in (settings, messages, downloads), log-in pages before. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    @Test
    fun aLinkToTheSettingsPageOpensTheSettingsTabAfterTheLogIn() {
        // Port 0 lets the server take any free port, and use closes it even when an assertion
        // fails.
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend, link = "vlaanderen://app/page/settings")
            // Waiting for the sign-out label shows the settings page has been drawn before the tab
            // is read; the !! fails the test if the wait runs out.
            StartApp.awaitValue(30) { StartApp.texts(main.window.decorView).takeIf { "Afmelden" in it } }!!
            val bar = main.findViewById<BottomNavigationView>(R.id.navigation)!!
            assertEquals("Instellingen", bar.menu.findItem(bar.selectedItemId).title)
        }
    }

    @Test
    fun aLinkToTheInboxPageOpensTheMessagesInTheSettingsTab() {
        BackendServer.start(0).use { backend ->
            // A returning user: the messaging SDK's contact is their stored name.
            RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
                .putString("user_name", "An Peeters").commit()
            // The name is committed before log-in, so it is already in place when the app starts.
            val main = StartApp.logInToMainScreen(backend, link = "vlaanderen://app/page/inbox")
            // A message title on screen is the sign that the messages opened.
            StartApp.awaitValue(30) { StartApp.texts(main.window.decorView).takeIf { "Nieuw: Rundskop" in it } }!!
            val bar = main.findViewById<BottomNavigationView>(R.id.navigation)!!
            // The inbox has no tab of its own, so the settings tab is the one selected.
            assertEquals("Instellingen", bar.menu.findItem(bar.selectedItemId).title)
        }
    }

    @Test
    fun aDownloadLinkOpensTheDownloads() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend, link = "vlaanderen://app/downloads?download_id=dl-1")
            // Passes once a visible DownloadsFragment is among the main screen's fragments; the
            // download id in the link is not checked.
            StartApp.awaitValue(30) { main.supportFragmentManager.fragments.firstOrNull { it is DownloadsFragment && it.isVisible } }!!
        }
    }

    @Test
    fun aReminderLinkOpensTheDetailsOfTheChannelOfThatName() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend, link = "vlaanderen://app/reminder?reminder_channel_name=canvas")
            // The reminder link starts another screen instead of switching a tab, so the test
            // reads the next started intent.
            val details = StartApp.waitForNextScreen(main)!!
            assertEquals(TvApiDetailsActivity::class.java.name, details.component?.className)
            // The channel name in the link must resolve to the backend's channel with id ch-2,
            // which is passed as a serialized CurrentAssetInfo.
            assertEquals("ch-2", (details.getSerializableExtra("key_short_asset") as CurrentAssetInfo).asset.id)
        }
    }

    @Test
    fun aLinkToTheLogInPageOpensTheLogInFormInsteadOfTheWelcomePage() {
        BackendServer.start(0).use { backend ->
            StartApp.pointAppAt(backend.baseUrl())
            // The link reaches the splash as a VIEW intent, and no user has logged in beforehand.
            val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("vlaanderen://app/page/login"))).setup().get()
            val login = Robolectric.buildActivity(TvApiLoginActivity::class.java, StartApp.waitForNextScreen(splash)!!).setup().get()
            StartApp.awaitValue(30) { StartApp.find(login.window.decorView) { it is EditText && it.isShown } }!!
            // The demo button belongs to the welcome page, so its absence shows the form took the
            // welcome page's place.
            assertNull(login.findViewById(R.id.log_in_demo))
        }
    }
}
