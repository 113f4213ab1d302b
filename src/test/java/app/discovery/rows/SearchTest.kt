package app.discovery.rows

import android.widget.EditText
import android.widget.ImageView
import app.start.StartApp
import backend.BackendServer
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Search, the home tab's top-right item: its discovery page, then the stand-in's results as the user types. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    @Test
    fun typingSearchesTitlesFromThreeCharactersOn() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            val root = main.window.decorView
            val icon = StartApp.awaitValue(30) { StartApp.find(root) { it is ImageView && it.contentDescription == "Zoeken" && it.isShown } }!!
            icon.performClick()
            // Before any text, the search page's own discovery rows show under the hint.
            val field = StartApp.awaitValue(30) { StartApp.find(root) { it.id == R.id.search_edit_text && it.isShown } as EditText? }!!
            StartApp.awaitValue(30) { StartApp.texts(root).takeIf { "Rundskop" in it } }!!
            assertEquals("Zoek een titel", field.hint.toString())

            field.setText("rid")
            val found = StartApp.awaitValue(30) { StartApp.texts(root).takeIf { "Films en series" in it } }!!
            assertEquals(listOf("Films en series", "De Ridder"), found.filter { it in listOf("Films en series", "De Ridder", "Rundskop", "Callboys") })

            field.setText("zzz")
            StartApp.awaitValue(30) { StartApp.texts(root).takeIf { "Geen resultaten" in it } }!!

            // Under three characters nothing is searched: the hint shows.
            field.setText("")
            StartApp.awaitValue(30) { StartApp.texts(root).takeIf { "Typ minstens 3 tekens" in it && "De Ridder" !in it } }!!
        }
    }
}
