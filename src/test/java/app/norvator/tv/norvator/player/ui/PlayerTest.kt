package app.norvator.tv.norvator.player.ui

import android.widget.TextView
import app.start.StartApp
import backend.BackendServer
import com.google.android.exoplayer2.ui.StyledPlayerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Playback: the player asks the stand-in to play an asset and plays the stream it hands out. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    @Test
    fun aProgrammeOnNowPlaysItsChannelsStream() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            StartApp.selectTab(main, "Live tv")
            StartApp.tap(StartApp.awaitValue(30) { StartApp.find(main.window.decorView) { it is TextView && it.text == "De Afspraak" && it.isShown } }!!)
            val player = Robolectric.buildActivity(PlayerActivity::class.java, StartApp.waitForNextScreen(main)!!).setup().get()
            val exo = StartApp.awaitValue(30) {
                (StartApp.find(player.window.decorView) { it is StyledPlayerView } as StyledPlayerView).player?.takeIf { it.currentPosition > 0 }
            }!!
            assertEquals(backend.baseUrl() + "media/ch-2.wav", exo.currentMediaItem!!.localConfiguration!!.uri.toString())
        }
    }
}
