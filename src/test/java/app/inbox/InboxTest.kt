package app.inbox

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import app.norvator.tv.norvator.fcm.InAppMessagingDeepLinkActivity
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.start.StartApp
import backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Messages: the inbox of the user's contact, listed in the settings and read one by one, and in-app message links. */
@RunWith(RobolectricTestRunner::class)
class InboxTest {

    @Test
    fun theInboxListsTheContactsMessagesAndAMessageOpensWhatItLinksTo() {
        BackendServer.start(0).use { backend ->
            // A user who has logged in before: the app keeps their name, the messaging SDK's contact.
            RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit()
                .putString("user_name", "An Peeters").commit()
            val main = StartApp.logInToMainScreen(backend)
            val root = main.window.decorView
            StartApp.selectTab(main, "Instellingen")
            // Both messages are new: the inbox's row counts them.
            StartApp.awaitValue(30) { text(root, "2 new") }!!
            StartApp.tap(text(root, "Berichten")!!)
            StartApp.tap(StartApp.awaitValue(20) { text(root, "Nieuw: Rundskop") }!!)
            StartApp.awaitValue(10) { text(root, "De film staat klaar om te kijken.") }!!
            // Opened: the service keeps it as such.
            StartApp.awaitValue(10) { backend.inboxOf("an.peeters").takeIf { it.contains("\"id\":\"msg-1\"") && it.contains("opened") } }!!
            // Its button opens the asset that its deep link names.
            StartApp.tap(text(root, "Kijken")!!)
            val next = Robolectric.buildActivity(TVApiMainActivity::class.java, StartApp.waitForNextScreen(main)!!).setup().get()
            val details = StartApp.waitForNextScreen(next, 30)!!
            assertEquals(TvApiDetailsActivity::class.java.name, details.component?.className)
            assertEquals("vod-4", (details.getSerializableExtra("key_short_asset") as CurrentAssetInfo).asset.id)
        }
    }

    @Test
    fun anInAppMessagesWebLinkOpensWhatItLinksToAndOtherLinksAreDropped() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            // A link of another scheme is dropped.
            Robolectric.buildActivity(InAppMessagingDeepLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("vlaanderen://app/asset/vod-4"))).setup()
            StartApp.idle(2)
            assertNull(shadowOf(main).nextStartedActivity)
            // The message's web link (a short link of the operator) opens its asset on the running app.
            val link = Intent(Intent.ACTION_VIEW, Uri.parse(backend.baseUrl() + "links/rundskop"))
            assertTrue(Robolectric.buildActivity(InAppMessagingDeepLinkActivity::class.java, link).setup().get().isFinishing)
            val next = Robolectric.buildActivity(TVApiMainActivity::class.java, StartApp.waitForNextScreen(main)!!).setup().get()
            val details = StartApp.waitForNextScreen(next, 30)!!
            assertEquals("vod-4", (details.getSerializableExtra("key_short_asset") as CurrentAssetInfo).asset.id)
        }
    }

    private fun text(root: android.view.View, text: String) = StartApp.find(root) { it is TextView && it.text == text && it.isShown }
}
