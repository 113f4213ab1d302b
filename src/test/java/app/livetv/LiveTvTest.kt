/*
 * Drives the logged-in main screen's live TV and TV guide tabs through their views and checks
 * which programme titles show. Lists load after the screen opens, so every step waits for a text
 * to appear or disappear before it goes on, and that change also proves the previous tap took
 * effect. The tab helper picks a tab of the shown TabLayout by its title, and the tests select it
 * directly.
 */
package app.livetv

import android.widget.TextView
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.player.ui.PlayerActivity
import app.start.StartApp
import backend.BackendServer
import com.google.android.material.tabs.TabLayout
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The live TV tab, favourite channels and the TV guide, against the stand-in's channels and schedule. */
@RunWith(RobolectricTestRunner::class)
class LiveTvTest {

    @Test
    fun liveTvListsWhatIsOnNowPerChannelByTabAndPlaysIt() {
        // use closes the backend when the block ends, even when an assertion inside fails.
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            StartApp.selectTab(main, "Live tv")
            // The list serves twice: as the texts to wait for, and as a filter so later asserts
            // look only at these titles and ignore every other text on screen.
            val onNow = listOf("Het Journaal", "De Afspraak", "Sportweekend")
            StartApp.awaitValue(30) { StartApp.texts(main.window.decorView).takeIf { it.containsAll(onNow) } }!!
            // The live TV collection's rows are tabs of their own.
            tab(main, "Sport").select()
            // Waiting for "Het Journaal" to go away shows the Sport tab has replaced the list; of
            // the three titles only "Sportweekend" is left.
            val sport = StartApp.awaitValue(10) { StartApp.texts(main.window.decorView).takeIf { "Het Journaal" !in it } }!!
            assertEquals(listOf("Sportweekend"), sport.filter { it in onNow })
            // Back to every channel first, because the Sport tab has no "De Afspraak" to tap.
            tab(main, "Alle zenders").select()
            StartApp.tap(StartApp.awaitValue(10) { StartApp.find(main.window.decorView) { it is TextView && it.text == "De Afspraak" && it.isShown } }!!)
            // Only the intent the main screen started is checked; the player activity itself is
            // never built.
            val player = StartApp.waitForNextScreen(main)!!
            assertEquals(PlayerActivity::class.java.name, player.component?.className)
            // The tapped programme travels as a ShortAsset under the "emptyAsset" extra, and its
            // id ties the tap to that programme.
            assertEquals("epg-3", (player.extras!!.get("emptyAsset") as ShortAsset).id)
        }
    }

    @Test
    fun aChannelMadeFavouriteInTheGuideIsUnderTheFavouritesTab() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            StartApp.selectTab(main, "Tv-gids")
            StartApp.awaitValue(30) { StartApp.texts(main.window.decorView).takeIf { "Het Journaal" in it } }!!
            // The guide's first channel row (Eén) toggles the channel as a favourite.
            StartApp.find(main.window.decorView) { it.id == R.id.rootItemLayout && it.isShown }!!.performClick()
            // Waiting for the confirmation keeps the tab switch from overtaking the toggle.
            StartApp.awaitValue(10) { StartApp.texts(main.window.decorView).takeIf { "Zender bij je favorieten gezet" in it } }!!
            StartApp.selectTab(main, "Live tv")
            StartApp.awaitValue(30) { StartApp.texts(main.window.decorView).takeIf { "De Afspraak" in it } }!!
            tab(main, "Favorieten").select()
            // The disappearance of "De Afspraak" marks the favourites list as loaded; only the
            // toggled channel's programme should stay.
            val favourites = StartApp.awaitValue(10) { StartApp.texts(main.window.decorView).takeIf { "De Afspraak" !in it } }!!
            assertEquals(listOf("Het Journaal"), favourites.filter { it in listOf("Het Journaal", "De Afspraak", "Sportweekend") })
        }
    }

    @Test
    fun theGuideMovesToTheDayChosenInItsFilter() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            StartApp.selectTab(main, "Tv-gids")
            StartApp.awaitValue(30) { StartApp.texts(main.window.decorView).takeIf { "De Afspraak" in it } }!!
            // Open the day filter, pick tomorrow, confirm; each label is awaited because it shows
            // only after the tap before it.
            for (label in listOf("Dag", "Morgen", "OK")) {
                StartApp.tap(StartApp.awaitValue(10) { StartApp.find(main.window.decorView) { it is TextView && it.text == label && it.isShown } }!!)
            }
            val tomorrow = StartApp.awaitValue(20) { StartApp.texts(main.window.decorView).takeIf { "Iedereen beroemd" in it } }!!
            // The message carries every text on screen, so a failure shows what the guide listed.
            assertFalse(tomorrow.toString(), "De Afspraak" in tomorrow)
        }
    }

    /**
     * A missing tab layout or title fails with an exception rather than returning null.
     */
    private fun tab(main: android.app.Activity, title: String): TabLayout.Tab {
        val tabs = StartApp.find(main.window.decorView) { it is TabLayout && it.isShown } as TabLayout
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == title }
    }
}
