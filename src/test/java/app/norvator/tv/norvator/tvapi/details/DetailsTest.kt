/*
 * Exercises the details screen of catalogue assets. Tests reach it through an asset link from the
 * main screen or through a home tile, then build TvApiDetailsActivity from the intent that was
 * started. Assertions read the visible texts, tap action buttons found by id and label, and then
 * check the backend's state or the intent of the next screen. The action helper waits twice,
 * because the buttons rebind as the user's lists load and a label can appear and then be replaced
 * before it settles.
 */
package app.norvator.tv.norvator.tvapi.details

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import android.text.Spanned
import android.text.style.ClickableSpan
import androidx.fragment.app.DialogFragment
import app.norvator.tv.norvator.field_search.FieldSearchActivity
import android.view.View
import android.widget.TextView
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.player.ui.PlayerActivity
import app.start.StartApp
import backend.BackendServer
import nl.wellaria.vlaanderen.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An asset's details screen and its actions, against the stand-in's catalogue and lists. */
@RunWith(RobolectricTestRunner::class)
class DetailsTest {

    @Test
    fun aHomeTileOpensTheTitlesDetailsWithItsCredits() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            var tile: View = StartApp.awaitValue(30) { StartApp.find(main.window.decorView) { it is TextView && it.text == "Rundskop" && it.isShown } }!!
            // The title text itself is not clickable, so the loop climbs the parents until it
            // reaches the tile's clickable container.
            while (!tile.isClickable) tile = tile.parent as View
            tile.performClick()
            // start checks that the intent targets TvApiDetailsActivity before it builds the
            // activity.
            val details = start(StartApp.waitForNextScreen(main)!!)
            // The description appearing marks the details as loaded; texts is the full list of
            // strings shown.
            val texts = StartApp.awaitValue(30) { StartApp.texts(details.window.decorView).takeIf { "Een veeboer in Limburg." in it } }!!
            assertTrue(texts.containsAll(listOf("Rundskop", "Op mijn lijst", "Trailer", "Acteurs: Jan Peeters, Marie Claes")))
            // A title has no recording or reminder.
            assertFalse("Opnemen" in texts || "Herinner me" in texts)
        }
    }

    @Test
    fun moreInfoShowsTheCastWhoseNamesSearchTheirOtherTitles() {
        BackendServer.start(0).use { backend ->
            val details = openDetails(backend, "vod-4") as TvApiDetailsActivity
            StartApp.awaitValue(30) { StartApp.find(details.window.decorView) { it is TextView && it.text == "Meer info" && it.isShown } }!!.performClick()
            // The last fragment is taken as the sheet, and its dialog window's decor view becomes
            // the root searched for the cast.
            val sheet = StartApp.awaitValue(10) { (details.supportFragmentManager.fragments.lastOrNull() as? DialogFragment)?.dialog?.window?.decorView }!!
            val texts = StartApp.awaitValue(10) { StartApp.texts(sheet).takeIf { "Jan Peeters" in it } }!!
            // Checks the exact order: title, description, then each role heading followed by its
            // names, and finally the genres.
            assertEquals(listOf("Rundskop", "Een veeboer in Limburg.", "Cast en crew", "Acteurs", "Jan Peeters", "Marie Claes", "Regie", "Tom Wouters", "Genres", "Drama"), texts)
            // A name is a link to a search of the titles that credit it in that role.
            val name = StartApp.find(sheet) { it is TextView && it.text.toString() == "Jan Peeters" } as TextView
            (name.text as Spanned).getSpans(0, name.text.length, ClickableSpan::class.java).single().onClick(name)
            // Tapping the span starts the search screen; its intent is read and then built into an
            // activity.
            val search = StartApp.waitForNextScreen(details)!!
            assertEquals(FieldSearchActivity::class.java.name, search.component?.className)
            val results = Robolectric.buildActivity(FieldSearchActivity::class.java, search).setup().get()
            val found = StartApp.awaitValue(30) { StartApp.texts(results.window.decorView).takeIf { "Rundskop" in it } }!!
            // Only the four known titles are kept from the results, so other texts don't matter.
            // The two that credit this name must appear in this order, and the other two must not
            // appear.
            assertEquals(listOf("De Ridder", "Rundskop"), found.filter { it in listOf("De Ridder", "Rundskop", "Callboys", "Belgica") })
        }
    }

    @Test
    fun aSeriesShowsItsSeasonsWhoseTabsSwitchTheEpisodes() {
        BackendServer.start(0).use { backend ->
            val details = openDetails(backend, "ser-1")
            val shown = listOf("Het Dorp", "AFLEVERINGEN", "MEER ZOALS DIT", "S1", "S2", "Aankomst")
            val texts = StartApp.awaitValue(30) { StartApp.texts(details.window.decorView).takeIf { it.containsAll(shown) } }!!
            // The season range is part of a longer string, so it is matched by containment rather
            // than equality.
            assertTrue(texts.toString(), texts.any { "Seizoen 1-2" in it })
            // The first season's episodes show; the second's wait for its tab.
            assertFalse(texts.toString(), "Hoogwater" in texts)
            // The season tabs are plain TextViews labelled S1 and S2.
            StartApp.find(details.window.decorView) { it is TextView && it.text == "S2" }!!.performClick()
            val second = StartApp.awaitValue(10) { StartApp.texts(details.window.decorView).takeIf { "Hoogwater" in it } }!!
            // After the switch, neither the first season's episode nor a related title may remain
            // on screen.
            assertFalse(second.toString(), "Aankomst" in second || "Witse" in second)
            // The related tab shows the other titles of its genre.
            StartApp.find(details.window.decorView) { it is TextView && it.text == "MEER ZOALS DIT" }!!.performClick()
            // Passes once a title of the same genre appears.
            StartApp.awaitValue(10) { StartApp.texts(details.window.decorView).takeIf { "Witse" in it } }!!
        }
    }

    @Test
    fun aSeriesOffersItsNextEpisodeWhichItsButtonPlays() {
        BackendServer.start(0).use { backend ->
            // On the user's iPad, the first episode was watched to its end.
            val token = JSONObject(StartApp.call(backend, "POST", "session", null, """{"RefreshToken":"sso-an-peeters-stored","Serial":"ipad-an-1"}""")).getString("token")
            // Position equals duration and finished is true, so the first episode counts as fully
            // watched and the details should offer episode 2.
            StartApp.call(backend, "POST", "markers", token, """{"update":{"id":"ep-1-1","marker":{"position":60000,"duration":60000,"finished":true}}}""")
            val details = openDetails(backend, "ser-1")
            // The button must read episode 2 of season 1 before it is tapped.
            StartApp.tap(action(details, R.id.rent_button, "AFLEVERING 2 KIJKEN (SEIZOEN 1)"))
            val player = StartApp.waitForNextScreen(details)!!
            // The player intent carries the episode under emptyAsset as a serialized ShortAsset.
            assertEquals("ep-1-2", (player.getSerializableExtra("emptyAsset") as ShortAsset).id)
        }
    }

    @Test
    fun theBookmarkButtonAddsTheTitleToTheWatchlistAndRemovesIt() {
        BackendServer.start(0).use { backend ->
            val details = openDetails(backend, "vod-4")
            // Each click toggles the label. action waits for the new label to settle, so a toggle
            // that does not take effect times out.
            action(details, R.id.bookmark_item, "Op mijn lijst").performClick()
            action(details, R.id.bookmark_item, "Op mijn lijst gezet").performClick()
            action(details, R.id.bookmark_item, "Op mijn lijst")
        }
    }

    @Test
    fun aComingProgrammeTakesAReminderAndARecordingThatCanBeCancelled() {
        BackendServer.start(0).use { backend ->
            val details = openDetails(backend, "epg-1")
            // The same toggle check as the bookmark, applied to the reminder of a programme still
            // to come.
            action(details, R.id.reminder_item, "Herinner me").performClick()
            action(details, R.id.reminder_item, "Herinnering gezet").performClick()
            action(details, R.id.reminder_item, "Herinner me")

            // The first tap schedules the recording.
            action(details, R.id.recordings_item, "Opnemen").performClick()
            // Recording again asks whether to remove the recording; confirmed, it goes.
            action(details, R.id.recordings_item, "Opname gepland").performClick()
            // Polls the latest dialog until it is an AlertDialog that is showing, with a positive
            // button labelled Verwijderen.
            val dialog = StartApp.awaitValue(10) {
                (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing && it.getButton(DialogInterface.BUTTON_POSITIVE).text == "Verwijderen" }
            }!!
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // After the confirmation, the button returns to the unscheduled label.
            action(details, R.id.recordings_item, "Opnemen")
        }
    }

    @Test
    fun aProgrammeOnAirOfASeriesIsRecordedAloneWhileThisBuildHasSeriesRecordingOffAndItsRecordingsCanBeRemoved() {
        BackendServer.start(0).use { backend ->
            val details = openDetails(backend, "epg-2")
            action(details, R.id.recordings_item, "Opnemen").performClick()
            // Recorded without asking whether the whole series should be (FeatureConfig.isNpvrSeriesEnabled is off).
            action(details, R.id.remove_recordings_item, "Opnames verwijderen").performClick()
            // Waits for the record label to come back; after that, the removal button must be
            // hidden.
            StartApp.awaitValue(10) { StartApp.find(details.window.decorView) { it.id == R.id.recordings_item && it.isShown && (it as TextView).text == "Opnemen" } }!!
            assertFalse(StartApp.find(details.window.decorView) { it.id == R.id.remove_recordings_item }!!.isShown)
        }
    }

    @Test
    fun theTrailerButtonOpensThePlayerOnTheTrailer() {
        BackendServer.start(0).use { backend ->
            val details = openDetails(backend, "vod-4")
            action(details, R.id.trailer_item, "Trailer").performClick()
            val player = StartApp.waitForNextScreen(details)!!
            assertEquals(PlayerActivity::class.java.name, player.component?.className)
            // The starting point extra tells the player to play the trailer rather than the title
            // itself.
            assertEquals(PlayerStartingPoint.TRAILER, player.getSerializableExtra("starting_point"))
        }
    }

    @Test
    fun theTrailerOfATitleThatTheUserHasNotBoughtPlaysWithoutAHeartbeat() {
        BackendServer.start(0).use { backend ->
            val details = openDetails(backend, "vod-17")
            action(details, R.id.trailer_item, "Trailer").performClick()
            // The player is built from the next intent so that it actually requests a stream from
            // the backend.
            Robolectric.buildActivity(PlayerActivity::class.java, StartApp.waitForNextScreen(details)!!).setup()
            // The title's own play request would be refused (NOT_ENTITLED): the trailer's stream comes.
            StartApp.awaitValue(30) { backend.mediaOffsets("vod-17").takeIf { it.isNotEmpty() } }!!
            // No stream counts as playing for the user, which shows the trailer sends no
            // heartbeat.
            assertEquals(0L, backend.streamsPlaying("an.peeters"))
        }
    }

    @Test
    fun aTitleForRentIsNotOfferedWhileThisBuildHasRentingOff() {
        BackendServer.start(0).use { backend ->
            // Renting is a feature of the build (FeatureConfig.isRentingEnabled), off in this one:
            // a title the user has not bought says so, and no rent form is offered.
            val details = openDetails(backend, "vod-17") as TvApiDetailsActivity
            // The rent button must show the not-in-subscription label.
            StartApp.awaitValue(30) { StartApp.find(details.window.decorView) { it.id == R.id.rent_button && it.isShown && (it as TextView).text == "Niet in je abonnement" } }!!
            // Reads the view model's rent state directly; value!! expects it to have been set by
            // this point.
            assertFalse(details.viewModel.rentModel.value!!.showRentingForm)
        }
    }

    /** The details screen that a link to the asset opens from the main screen. */
    private fun openDetails(backend: BackendServer, assetId: String): Activity {
        // Logs in with an asset link, which the main screen passes on to the details screen.
        val main = StartApp.logInToMainScreen(backend, link = "vlaanderen://app/asset/$assetId")
        // Waits up to 30 for the next started intent, then builds the details screen from it.
        return start(StartApp.waitForNextScreen(main, 30)!!)
    }

    private fun start(intent: android.content.Intent): Activity {
        // Checking the target first makes a wrong screen fail here rather than later on a cast.
        assertEquals(TvApiDetailsActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(TvApiDetailsActivity::class.java, intent).setup().get()
    }

    /** The action button of that label, once the list has settled (it rebinds the title as each list of the user loads). */
    private fun action(details: Activity, id: Int, label: String): TextView {
        // Finds the first shown view with this id and returns it only when its text equals the
        // label; otherwise it returns null.
        val shown = { (StartApp.find(details.window.decorView) { it.id == id && it.isShown } as TextView?)?.takeIf { it.text == label } }
        // First wait: the label appears.
        StartApp.awaitValue(30, shown)!!
        // A wait whose value never comes only lets time pass, so rebinds that are still pending
        // can run.
        StartApp.awaitValue(1) { null }
        // Second wait: the label must still be there after the pause, and this view is what the
        // callers click.
        return StartApp.awaitValue(10, shown)!!
    }
}
