package adapterimage

import app.start.StartApp
import backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The main screen's home tab, a discovery page whose rows the stand-in serves. */
@RunWith(RobolectricTestRunner::class)
class HomeRowsTest {

    @Test
    fun theHomeTabShowsTheDiscoveryRowsWithTheAssetsOfTheirQueries() {
        val backend = BackendServer.start(0)
        try {
            val main = StartApp.logInToMainScreen(backend)
            val texts = StartApp.awaitValue(30) { StartApp.texts(main.window.decorView).takeIf { "Belgica" in it } }!!
            // Each row's title, then its assets (title and genre), in the order of the data.
            assertEquals(listOf("Nieuw", "De Ridder", "Drama", "Callboys", "Komedie"), texts.take(5))
            assertEquals(listOf("Drama", "De Ridder", "Drama", "Rundskop", "Drama", "Belgica", "Drama"), texts.subList(texts.indexOf("Komedie") + 1, texts.indexOf("Belgica") + 2))
        } finally {
            backend.stop()
        }
    }
}
