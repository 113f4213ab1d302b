package app.settings.ui

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.norvator.tv.norvator.parentalcontrol.NorvaRenActivity
import app.start.StartApp
import backend.BackendServer
import nl.wellaria.vlaanderen.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The settings tab: its rows and the screens that they open. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun aChosenLanguageChangesTheTextsAndTheUsersSettings() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            StartApp.selectTab(main, "Instellingen")
            StartApp.tap(StartApp.awaitValue(30) { main.findViewById<View>(R.id.lang)?.takeIf { it.isShown } }!!)
            val sheet = StartApp.awaitValue(10) { ShadowDialog.getLatestDialog() }!!.window!!.decorView
            StartApp.tap(StartApp.awaitValue(10) { StartApp.find(sheet) { it is TextView && it.text == "fr" } }!!)
            StartApp.selectTab(main, "Paramètres")
            // Opening the settings again keeps the chosen language.
            StartApp.idle(5)
            StartApp.selectTab(main, "Paramètres")
            assertEquals("fr", JSONObject(backend.settingsOf("an.peeters")).getString("language"))
        }
    }

    @Test
    fun theResetTipsRowShowsTheSeenTipsAgain() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            val seen = main.getSharedPreferences("showcase_internal", Context.MODE_PRIVATE)
            seen.edit().putBoolean("chromecast", true).commit()
            StartApp.selectTab(main, "Instellingen")
            StartApp.tap(StartApp.awaitValue(30) { main.findViewById<View>(R.id.resetTipsItem)?.takeIf { it.isShown } }!!)
            assertTrue(seen.all.isEmpty())
        }
    }

    @Test
    fun theParentalPinChangesOnlyAfterTheRightOldPin() {
        BackendServer.start(0).use { backend ->
            // Mila's parental control is on, with PIN 1234.
            val main = StartApp.logInToMainScreen(backend, ssoToken = "sso-mila-claes-stored")
            StartApp.selectTab(main, "Instellingen")
            StartApp.tap(StartApp.awaitValue(30) { main.findViewById<View>(R.id.parentalControlItem)?.takeIf { it.isShown } }!!)
            StartApp.tap(StartApp.awaitValue(30) { main.findViewById<View>(R.id.change_pin)?.takeIf { it.isShown } }!!)
            val pinScreen = Robolectric.buildActivity(NorvaRenActivity::class.java, StartApp.waitForNextScreen(main)!!).setup().get()
            val pin = pinScreen.findViewById<EditText>(R.id.pin)!!
            pin.setText("0000")
            val error = StartApp.awaitValue(30) { pinScreen.findViewById<TextView>(R.id.error)!!.takeIf { it.isShown && it.text.isNotBlank() } }!!
            assertEquals("Verkeerde pincode (INCORRECT_PIN)", error.text.toString())
            for (digits in listOf("1234", "5678", "5678")) {
                pin.setText(digits)
                StartApp.awaitValue(2) { null }
            }
            StartApp.awaitValue(30) { pinScreen.isFinishing.takeIf { it } }!!
            // The operator checks the new PIN from now on.
            val token = JSONObject(StartApp.call(backend, "POST", "session", null, """{"RefreshToken":"sso-mila-claes-stored","Serial":"tablet-mila-2"}""")).getString("token")
            assertTrue(StartApp.call(backend, "POST", "pin/parental/verify", token, """{"pin":"5678"}""").isNotEmpty())
        }
    }

    @Test
    fun theAgeRatingIsSetAfterThePinIsVerified() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend, ssoToken = "sso-mila-claes-stored")
            StartApp.selectTab(main, "Instellingen")
            StartApp.tap(StartApp.awaitValue(30) { main.findViewById<View>(R.id.parentalControlItem)?.takeIf { it.isShown } }!!)
            StartApp.tap(StartApp.awaitValue(30) { main.findViewById<View>(R.id.set_parental_guidance)?.takeIf { it.isShown } }!!)
            val request = StartApp.waitForNextScreen(main)!!
            val pinScreen = Robolectric.buildActivity(NorvaRenActivity::class.java, request).setup().get()
            pinScreen.findViewById<EditText>(R.id.pin)!!.setText("1234")
            StartApp.awaitValue(30) { pinScreen.isFinishing.takeIf { it } }!!
            shadowOf(main).receiveResult(request, shadowOf(pinScreen).resultCode, shadowOf(pinScreen).resultIntent)
            val ages = StartApp.awaitValue(30) { main.findViewById<Spinner>(R.id.pg_spinner)?.takeIf { it.isShown } }!!
            ages.setSelection((0 until ages.count).first { ages.getItemAtPosition(it) == "16+" })
            StartApp.awaitValue(30) { JSONObject(backend.settingsOf("mila.claes")).getInt("valleNorAge").takeIf { it == 16 } }!!
            // Turned off, the level is 0; turned on again, the operator's default level.
            val switch = main.findViewById<CompoundButton>(R.id.pg_switch)!!
            switch.performClick()
            StartApp.awaitValue(30) { JSONObject(backend.settingsOf("mila.claes")).getInt("valleNorAge").takeIf { it == 0 } }!!
            switch.performClick()
            StartApp.awaitValue(30) { JSONObject(backend.settingsOf("mila.claes")).getInt("valleNorAge").takeIf { it == 12 } }!!
        }
    }
}
