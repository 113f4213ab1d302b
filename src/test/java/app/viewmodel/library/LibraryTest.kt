package app.viewmodel.library

import android.view.View
import android.widget.TextView
import app.start.StartApp
import backend.BackendServer
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The on-demand tab: a library whose collections show as rows and serve as its filters. */
@RunWith(RobolectricTestRunner::class)
class LibraryTest {

    @Test
    fun theLibraryShowsItsCollectionsAndAFilterShowsOneOfThemAlone() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            val root = main.window.decorView
            StartApp.selectTab(main, "Op aanvraag")
            // Each collection of the library is a row (its title, then each asset's title and genre) with the assets of its first row's query.
            val rows = StartApp.awaitValue(30) { StartApp.texts(root).takeIf { "Belgica" in it && "Callboys" in it } }!!
            assertEquals(listOf("Alle", "Drama", "De Ridder", "Drama", "Rundskop", "Drama", "Belgica", "Drama", "Nieuw", "De Ridder", "Drama", "Callboys"),
                rows.take(rows.indexOf("Callboys") + 1))

            main.findViewById<View>(R.id.toolbar_main_filter)!!.performClick()
            val choices = main.findViewById<View>(R.id.library_filter_container)!!
            assertEquals(listOf("Alle", "Drama", "Nieuw"), StartApp.texts(choices))
            StartApp.find(choices) { it is TextView && it.text == "Drama" }!!.performClick()
            val filtered = StartApp.awaitValue(30) { StartApp.texts(root).takeIf { "Belgica" in it && "Nieuw" !in it } }!!
            assertEquals(listOf("De Ridder", "Rundskop", "Belgica"), filtered.filter { it in listOf("De Ridder", "Rundskop", "Belgica", "Callboys") })
        }
    }
}
