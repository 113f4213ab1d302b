package app.norvator.tv.norvator.parentalcontrol

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import app.norvator.tv.norvator.player.ui.PlayerActivity
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.start.StartApp
import backend.BackendServer
import nl.wellaria.vlaanderen.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Parental control: a title rated above the user's age level asks the parental PIN before it plays. */
@RunWith(RobolectricTestRunner::class)
class ParentalPinTest {

    @Test
    fun aTitleAboveTheAgeLevelPlaysOnlyAfterTheRightPinWhichHoldsForTheGracePeriod() {
        BackendServer.start(0).use { backend ->
            // Mila's parental control is on at 12; Het Vonnis is rated 16.
            val main = StartApp.logInToMainScreen(backend, ssoToken = "sso-mila-claes-stored", link = "vlaanderen://app/asset/vod-17")
            val details = Robolectric.buildActivity(TvApiDetailsActivity::class.java, StartApp.waitForNextScreen(main, 30)!!).setup().get()
            StartApp.awaitValue(2) { null }
            StartApp.tap(StartApp.awaitValue(30) { StartApp.find(details.window.decorView) { it.id == R.id.rent_button && it.isShown } }!!)
            val ask = StartApp.waitForNextScreen(details)!!
            assertEquals(NorvaRenActivity::class.java.name, ask.component?.className)
            val pinController = Robolectric.buildActivity(NorvaRenActivity::class.java, ask).setup()
            val pinScreen = pinController.get()
            val pin = pinScreen.findViewById<EditText>(R.id.pin)!!
            pin.setText("0000")
            // A wrong PIN is refused with the operator's message and its code; the screen stays.
            val error = StartApp.awaitValue(30) { pinScreen.findViewById<TextView>(R.id.error)!!.takeIf { it.isShown && it.text.isNotBlank() } }!!
            assertEquals("Verkeerde pincode (INCORRECT_PIN)", error.text.toString())
            pin.setText("1234")
            StartApp.awaitValue(30) { pinScreen.isFinishing.takeIf { it } }
            assertEquals(Activity.RESULT_OK, shadowOf(pinScreen).resultCode)
            shadowOf(details).receiveResult(ask, shadowOf(pinScreen).resultCode, shadowOf(pinScreen).resultIntent)
            pinController.pause().stop().destroy()
            val play = StartApp.waitForNextScreen(details)!!
            assertEquals(PlayerActivity::class.java.name, play.component?.className)
            // The player asks no second PIN: the title plays.
            val player = Robolectric.buildActivity(PlayerActivity::class.java, play).setup()
            StartApp.awaitValue(30) { backend.mediaOffsets("vod-17").takeIf { it.isNotEmpty() } }!!
            player.pause().stop().destroy()
            // Within the grace period, the title plays again without a PIN.
            StartApp.tap(StartApp.find(details.window.decorView) { it.id == R.id.rent_button }!!)
            assertEquals(PlayerActivity::class.java.name, StartApp.waitForNextScreen(details)!!.component?.className)
        }
    }

    @Test
    fun withTheAgeLevelOffARatedTitlePlaysWithoutAPin() {
        BackendServer.start(0).use { backend ->
            // On another of her devices Mila's age level is set to -1, which the settings screen shows as off.
            val token = JSONObject(StartApp.call(backend, "POST", "session", null, """{"RefreshToken":"sso-mila-claes-stored","Serial":"tablet-mila-2"}""")).getString("token")
            StartApp.call(backend, "PUT", "settings", token, """{"valleNorAge":-1}""")
            val main = StartApp.logInToMainScreen(backend, ssoToken = "sso-mila-claes-stored", link = "vlaanderen://app/asset/vod-17")
            val details = Robolectric.buildActivity(TvApiDetailsActivity::class.java, StartApp.waitForNextScreen(main, 30)!!).setup().get()
            StartApp.awaitValue(2) { null }
            StartApp.tap(StartApp.awaitValue(30) { StartApp.find(details.window.decorView) { it.id == R.id.rent_button && it.isShown } }!!)
            assertEquals(PlayerActivity::class.java.name, StartApp.waitForNextScreen(details)!!.component?.className)
        }
    }
}
