package app.collection

import app.start.StartApp
import backend.BackendServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home tab's top items: a collection and the recordings, each a tab for each of its rows. */
@RunWith(RobolectricTestRunner::class)
class CollectionsTest {

    @Test
    fun theTopItemsOfHomeOpenACollectionAndTheRecordingsInTabs() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            val root = main.window.decorView
            StartApp.openTopItem(root, "Genres")
            // A tab for each row of the collection; the first shows the assets of its query.
            val genres = StartApp.awaitValue(30) { StartApp.texts(root).takeIf { "Belgica" in it } }!!
            assertEquals(listOf("Drama", "Nieuw", "De Ridder", "Rundskop", "Belgica"),
                genres.filter { it in listOf("Drama", "Nieuw", "De Ridder", "Rundskop", "Belgica", "Callboys") }.distinct())

            // The recordings are the children of the recordings library's root; none are there yet.
            StartApp.openTopItem(root, "Opnames")
            val recordings = StartApp.awaitValue(30) { StartApp.texts(root).takeIf { "Hier is nog niets" in it } }!!
            assertEquals(listOf("Opgenomen", "Gepland"), recordings.filter { it in listOf("Opgenomen", "Gepland", "Drama") })
        }
    }
}
