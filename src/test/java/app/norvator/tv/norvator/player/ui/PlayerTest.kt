package app.norvator.tv.norvator.player.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.google.android.exoplayer2.C
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import androidx.appcompat.app.AlertDialog
import app.start.StartApp
import backend.BackendServer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import nl.wellaria.vlaanderen.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import kotlin.math.abs

/** Playback: the player asks the stand-in to play an asset and plays the stream it hands out. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    @Test
    fun aProgrammeOnNowPlaysItsChannelsStreamAndReportsThePlayback() {
        BackendServer.start(0).use { backend ->
            val exo = playing(liveProgramme(backend))
            assertEquals(backend.baseUrl() + "media/ch-2.wav", exo.currentMediaItem!!.localConfiguration!!.uri.toString())
            // The player reports on the operator's message queue: the play event, then quality-of-service pings.
            val reports = StartApp.awaitValue(40) { backend.messageQueueReceived().map(::JSONObject).takeIf { sent -> sent.any { it.getString("type") == "qos" } } }!!
                .map { it.getString("type") + " " + it.getJSONObject("data").getString("name") + " " + it.getJSONObject("data").getJSONObject("params").getString("assetId") }
            assertTrue(reports.toString(), reports.containsAll(listOf("event play ch-2", "qos ping ch-2")))
        }
    }

    @Test
    fun aTitleResumesWhereTheUserStoppedOnAnotherDevice() {
        BackendServer.start(0).use { backend ->
            val details = details(backend, "vod-4")
            // The user's iPad stopped at 20 s of the minute.
            val token = JSONObject(StartApp.call(backend, "POST", "session", null, """{"RefreshToken":"sso-an-peeters-stored","Serial":"ipad-an-1"}""")).getString("token")
            StartApp.call(backend, "POST", "markers", token, """{"update":{"id":"vod-4","marker":{"position":20000,"duration":60000,"finished":false}}}""")
            playing(watch(details))
            // The player asks the stream again from the marker's byte on (8 kHz, 16 bits: 16 bytes a millisecond after a 44-byte header).
            val offsets = StartApp.awaitValue(30) { backend.mediaOffsets("vod-4").takeIf { it.size == 2 } }!!
            assertEquals(0L, offsets[0])
            assertTrue(offsets.toString(), abs(offsets[1] - (44 + 20_000 * 16)) < 1_600)
        }
    }

    @Test
    @Config(qualifiers = "+land")
    fun nearTheEndOfAnEpisodeTheNextOneIsAnnouncedAndPlays() {
        BackendServer.start(0).use { backend ->
            val details = details(backend, "ep-1-1")
            val player = watch(details, "AFLEVERING 1 KIJKEN (SEIZOEN 1)")
            val exo = playing(player)
            exo.seekTo(45_000)
            // The suggestions after an episode are the later ones of its series: the next is announced, counted down, then played.
            StartApp.awaitValue(30) { StartApp.texts(player.get().window.decorView).takeIf { "De kermis" in it && it.any { text -> text.startsWith("Volgende over") } } }!!
            StartApp.awaitValue(30) { backend.mediaOffsets("ep-1-2").takeIf { it.isNotEmpty() } }!!
            assertEquals(backend.baseUrl() + "media/ep-1-2.wav", StartApp.awaitValue(10) { exo.currentMediaItem?.localConfiguration?.uri?.toString()?.takeIf { it.endsWith("ep-1-2.wav") } })
        }
    }

    @Test
    @Config(qualifiers = "+land")
    fun nearTheEndOfATitleItsSuggestionsShowAndTheFirstPlays() {
        BackendServer.start(0).use { backend ->
            val details = details(backend, "vod-4")
            val player = watch(details)
            playing(player).seekTo(45_000)
            // A title's suggestions are the other titles of its genre: shown near its end, the first plays after it.
            StartApp.awaitValue(30) { StartApp.texts(player.get().window.decorView).takeIf { it.containsAll(listOf("Hierna", "De Ridder")) } }!!
            StartApp.awaitValue(30) { backend.mediaOffsets("vod-1").takeIf { it.isNotEmpty() } }!!
        }
    }

    @Test
    fun aSubtitleLanguagePickedInTheTrackPickerIsSelected() {
        BackendServer.start(0).use { backend ->
            val details = details(backend, "vod-4")
            val player = watch(details)
            val exo = playing(player)
            val root = player.get().window.decorView
            // The title has subtitles in Dutch and French: the controls offer the track picker.
            StartApp.awaitValue(30) { root.findViewById<View>(R.id.track_selection_image_view)?.takeIf { it.isShown } }!!.performClick()
            val picker = root.findViewById<View>(R.id.track_selection)!!
            StartApp.tap(StartApp.awaitValue(30) { StartApp.find(picker) { it is TextView && it.text == "Frans" && it.isShown } }!!)
            val selected = { exo.currentTracks.groups.filter { it.type == C.TRACK_TYPE_TEXT && it.isSelected }.map { it.getTrackFormat(0).language } }
            assertEquals(listOf("fr"), StartApp.awaitValue(10) { selected().takeIf { it.isNotEmpty() } })
        }
    }

    @Test
    fun leavingThePlayerGoesPictureInPictureWhichTheClosingBroadcastEnds() {
        BackendServer.start(0).use { backend ->
            val player = liveProgramme(backend)
            playing(player)
            shadowOf(player.get().packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
            // Leaving the app while it plays puts the player in a picture-in-picture window, as the system then reports.
            player.userLeaving()
            assertTrue(player.get().isInPictureInPictureMode)
            player.get().onPictureInPictureModeChanged(true, player.get().resources.configuration)
            // A closing error or a caption change inside the window broadcasts pip_close, which ends the player.
            player.get().sendBroadcast(Intent("pip_close"))
            StartApp.awaitValue(10) { player.get().isFinishing.takeIf { it } }!!
        }
    }

    @Test
    fun aPlayingStreamKeepsItsHeartbeatAndShowsTheSubscribersWatermark() {
        BackendServer.start(0).use { backend ->
            val player = liveProgramme(backend)
            playing(player)
            // The heartbeat's START made the stream one that the user plays now.
            StartApp.awaitValue(10) { backend.streamsPlaying("an.peeters").takeIf { it == 1L } }!!
            // The operator's watermark over Canvas: the subscriber's id.
            val mark = StartApp.awaitValue(30) { player.get().findViewById<TextView>(R.id.fingerprint_overlay)!!.takeIf { it.isShown } }!!
            assertEquals("SUB-1001", mark.text.toString())
            // Closing the player ends the stream (END).
            player.pause().stop().destroy()
            StartApp.awaitValue(10) { backend.streamsPlaying("an.peeters").takeIf { it == 0L } }!!
        }
    }

    @Test
    fun aStreamBeyondTheUsersLimitIsRefusedByItsHeartbeatAndStops() {
        BackendServer.start(0).use { backend ->
            val details = details(backend, "vod-4")
            // The user's iPad plays two streams already, the most that the operator allows at once.
            val token = JSONObject(StartApp.call(backend, "POST", "session", null, """{"RefreshToken":"sso-an-peeters-stored","Serial":"ipad-an-1"}""")).getString("token")
            repeat(2) {
                val media = JSONObject(StartApp.call(backend, "POST", "assets/vod-4/play", token, "{}"))
                StartApp.call(backend, "GET", "heartbeat?heartbeattoken=${media.getString("heartbeatToken")}&action=START", null, null)
            }
            val player = watch(details)
            val refusal = StartApp.awaitValue(30) {
                ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().map { it.findViewById<TextView>(android.R.id.message)?.text.toString() }
                    .firstOrNull { "MAX_STREAMS" in it }
            }
            assertEquals("Je kijkt al op het maximum aantal toestellen tegelijk (MAX_STREAMS)", refusal)
            val exo = (StartApp.find(player.get().window.decorView) { it is StyledPlayerView } as StyledPlayerView).player!!
            // Nothing plays a few seconds later (the stream starts within one).
            StartApp.awaitValue(3) { null }
            assertFalse(exo.isPlaying)
            assertEquals(2L, backend.streamsPlaying("an.peeters"))
        }
    }

    @Test
    fun aSubscriberThatTheOperatorBlocksIsLoggedOutOfThePlayer() {
        BackendServer.start(0).use { backend ->
            backend.blockSubscriber("SUB-1001")
            val player = liveProgramme(backend)
            StartApp.awaitValue(30) { player.get().isFinishing.takeIf { it } }!!
            val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
            StartApp.awaitValue(10) { prefs.takeIf { it.getString("sso_token", null) == null } }!!
        }
    }

    /** The live programme De Afspraak tapped in the main screen's live tab: its player. */
    private fun liveProgramme(backend: BackendServer): ActivityController<PlayerActivity> {
        val main = StartApp.logInToMainScreen(backend)
        StartApp.selectTab(main, "Live tv")
        StartApp.tap(StartApp.awaitValue(30) { StartApp.find(main.window.decorView) { it is TextView && it.text == "De Afspraak" && it.isShown } }!!)
        return Robolectric.buildActivity(PlayerActivity::class.java, StartApp.waitForNextScreen(main)!!).setup()
    }

    /** The details screen that a link to the asset opens after the log-in. */
    private fun details(backend: BackendServer, assetId: String): Activity {
        val main = StartApp.logInToMainScreen(backend, link = "vlaanderen://app/asset/$assetId")
        return Robolectric.buildActivity(TvApiDetailsActivity::class.java, StartApp.waitForNextScreen(main, 30)!!).setup().get()
    }

    private fun watch(details: Activity, label: String = "KIJKEN"): ActivityController<PlayerActivity> {
        StartApp.tap(StartApp.awaitValue(30) { (StartApp.find(details.window.decorView) { it.id == R.id.rent_button && it.isShown } as TextView?)?.takeIf { it.text == label } }!!)
        return Robolectric.buildActivity(PlayerActivity::class.java, StartApp.waitForNextScreen(details)!!).setup()
    }

    private fun playing(player: ActivityController<PlayerActivity>): Player = StartApp.awaitValue(30) {
        (StartApp.find(player.get().window.decorView) { it is StyledPlayerView } as StyledPlayerView).player?.takeIf { it.currentPosition > 0 }
    }!!
}
