package adapterimage

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.tvapi.tv.TVApiSingleComponentActivity
import app.start.StartApp
import backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The main screen's home tab, a discovery page whose rows the stand-in serves. */
@RunWith(RobolectricTestRunner::class)
class HomeRowsTest {

    @Test
    fun theHomeTabShowsTheDiscoveryRowsWithTheAssetsOfTheirQueries() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            val texts = StartApp.awaitValue(30) { StartApp.texts(main.window.decorView).takeIf { "Belgica" in it } }!!
            // The toolbar's tab name, then each row's title (the first with its link to all) and its assets (title and genre), in the order of the data.
            assertEquals(listOf("Home", "Nieuw", "Alles", "De Ridder", "Drama", "Callboys", "Komedie"), texts.take(7))
            assertEquals(listOf("Drama", "De Ridder", "Drama", "Rundskop", "Drama", "Belgica", "Drama"), texts.subList(texts.indexOf("Komedie") + 1, texts.indexOf("Belgica") + 2))
        }
    }

    @Test
    fun aRowsSeeAllOpensItsAssetsInAScreenOfTheirOwn() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            val seeAll = StartApp.awaitValue(30) { StartApp.find(main.window.decorView) { it is TextView && it.text == "Alles" && it.isShown } }!!
            seeAll.performClick()
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(TVApiSingleComponentActivity::class.java.name, intent.component?.className)
            val grid = Robolectric.buildActivity(TVApiSingleComponentActivity::class.java, intent).setup().get()
            val texts = StartApp.awaitValue(30) { StartApp.texts(grid.window.decorView).takeIf { "Undercover" in it } }!!
            assertEquals(listOf("De Ridder", "Callboys", "Undercover"), texts.filter { it in listOf("De Ridder", "Callboys", "Undercover", "Rundskop", "Belgica") })
            // The first page holds 12 of the row's 14 assets, Film 6 among them although it comes without overlays; scrolling to its end loads the rest.
            val list = StartApp.find(grid.window.decorView) { it is RecyclerView && it.isShown } as RecyclerView
            assertEquals(12, list.adapter!!.itemCount)
            list.scrollBy(0, 100_000)
            StartApp.awaitValue(30) { list.scrollBy(0, 100_000); StartApp.texts(grid.window.decorView).takeIf { "Film 16" in it } }!!
        }
    }
}
