/*
 * Tests each row of the settings tab under Robolectric, each against its own BackendServer that
 * `use` closes. Most tests log in and tap a row through tapSettingsRow, then follow the screen it
 * opens. When a row starts another activity, the test builds that activity itself from the intent
 * returned by StartApp.waitForNextScreen. It then drives that screen and checks the result in
 * three ways: through shared preferences, through the backend's stored settings, or through a
 * fresh session's REST calls. Dialogs are reached through ShadowDialog, and waits go through
 * StartApp.awaitValue, whose lambda gives null until the expected state holds.
 */
package app.settings.ui

import androidx.appcompat.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.norvator.tv.norvator.parentalcontrol.NorvaRenActivity
import app.start.StartApp
import app.norvator.tv.norvator.login.qr.QRScanningActivity
import app.norvator.tv.norvator.settings.usabilla_forms.UsabillaFormActivity
import com.usabilla.FeedbackForm
import app.norvator.tv.norvator.webpage.WebPageActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import app.norvator.tv.norvator.player.ui.PlayerActivity

/** The settings tab: its rows and the screens that they open. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun aChosenLanguageChangesTheTextsAndTheUsersSettings() {
        BackendServer.start(0).use { backend ->
            val main = tapSettingsRow(backend, R.id.lang)
            // The language choice opens as a dialog, so its own decorView is searched for the "fr"
            // option rather than the main window.
            val sheet = StartApp.awaitValue(10) { ShadowDialog.getLatestDialog() }!!.window!!.decorView
            StartApp.tap(StartApp.awaitValue(10) { StartApp.find(sheet) { it is TextView && it.text == "fr" } }!!)
            // After the choice the tab labels are in French, so the settings tab is found by its
            // French label.
            StartApp.selectTab(main, "Paramètres")
            // Opening the settings again keeps the chosen language.
            StartApp.idle(5)
            StartApp.selectTab(main, "Paramètres")
            // The choice is also stored in the backend's settings for the account, as "language".
            assertEquals("fr", JSONObject(backend.settingsOf("an.peeters")).getString("language"))
            // A new start shows the device's language; back from the background, the app takes the user's again.
            StartApp.restartApp()
            val again = StartApp.logInToMainScreen(backend)
            StartApp.selectTab(again, "Instellingen")
            // The process lifecycle is cast to LifecycleRegistry so the test can push its events
            // by hand; pause, stop, start and resume in that order take the app to the background
            // and back.
            val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
            listOf(Lifecycle.Event.ON_PAUSE, Lifecycle.Event.ON_STOP, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME).forEach(process::handleLifecycleEvent)
            StartApp.selectTab(again, "Paramètres")
        }
    }

    @Test
    fun theResetTipsRowShowsTheSeenTipsAgain() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            val seen = main.getSharedPreferences("showcase_internal", Context.MODE_PRIVATE)
            // commit writes at once, so the seen tip is stored before the reset row is tapped.
            seen.edit().putBoolean("chromecast", true).commit()
            StartApp.selectTab(main, "Instellingen")
            StartApp.tap(StartApp.awaitValue(30) { main.findViewById<View>(R.id.resetTipsItem)?.takeIf { it.isShown } }!!)
            // The reset removes every key in "showcase_internal", not only the one written above.
            assertTrue(seen.all.isEmpty())
            // Rows that nothing in this build gives an action are not shown.
            assertFalse(main.findViewById<View>(R.id.pickAndMixItem)!!.isShown || main.findViewById<View>(R.id.profile_settings)!!.isShown)
        }
    }

    @Test
    fun theParentalPinChangesOnlyAfterTheRightOldPin() {
        BackendServer.start(0).use { backend ->
            // Mila's parental control is on, with PIN 1234.
            val main = tapSettingsRow(backend, R.id.parentalControlItem, "sso-mila-claes-stored")
            StartApp.tap(StartApp.awaitValue(30) { main.findViewById<View>(R.id.change_pin)?.takeIf { it.isShown } }!!)
            // The app's startActivity is only recorded, so the test builds the PIN screen from the
            // recorded intent and takes it through setup.
            val pinScreen = Robolectric.buildActivity(NorvaRenActivity::class.java, StartApp.waitForNextScreen(main)!!).setup().get()
            val pin = pinScreen.findViewById<EditText>(R.id.pin)!!
            // Typing four digits is enough to submit; no button is pressed.
            pin.setText("0000")
            val error = StartApp.awaitValue(30) { pinScreen.findViewById<TextView>(R.id.error)!!.takeIf { it.isShown && it.text.isNotBlank() } }!!
            // The error shows the message followed by the backend's error code in brackets.
            assertEquals("Verkeerde pincode (INCORRECT_PIN)", error.text.toString())
            // The entries are the old PIN, then the new PIN, then the new PIN again as
            // confirmation.
            for (digits in listOf("1234", "5678", "5678")) {
                pin.setText(digits)
                // The lambda always gives null, so this call only waits out its limit, which gives
                // each entry time to be handled before the next.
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
            val main = tapSettingsRow(backend, R.id.parentalControlItem, "sso-mila-claes-stored")
            StartApp.tap(StartApp.awaitValue(30) { main.findViewById<View>(R.id.set_parental_guidance)?.takeIf { it.isShown } }!!)
            val request = StartApp.waitForNextScreen(main)!!
            val pinScreen = Robolectric.buildActivity(NorvaRenActivity::class.java, request).setup().get()
            pinScreen.findViewById<EditText>(R.id.pin)!!.setText("1234")
            StartApp.awaitValue(30) { pinScreen.isFinishing.takeIf { it } }!!
            // A result set by an activity built this way does not reach the main screen on its
            // own, so the test hands over the PIN screen's result code and intent.
            shadowOf(main).receiveResult(request, shadowOf(pinScreen).resultCode, shadowOf(pinScreen).resultIntent)
            val ages = StartApp.awaitValue(30) { main.findViewById<Spinner>(R.id.pg_spinner)?.takeIf { it.isShown } }!!
            // The age picker is set to the position whose item is "16+"; first throws if no such
            // item is listed.
            ages.setSelection((0 until ages.count).first { ages.getItemAtPosition(it) == "16+" })
            // The setting is stored as the number 16 under "valleNorAge", and the test waits until
            // the backend holds it.
            StartApp.awaitValue(30) { JSONObject(backend.settingsOf("mila.claes")).getInt("valleNorAge").takeIf { it == 16 } }!!
            // Turned off, the level is 0; turned on again, the operator's default level.
            val switch = main.findViewById<CompoundButton>(R.id.pg_switch)!!
            switch.performClick()
            StartApp.awaitValue(30) { JSONObject(backend.settingsOf("mila.claes")).getInt("valleNorAge").takeIf { it == 0 } }!!
            // The screen takes the answer (the age picker hides) before the switch is turned on again.
            StartApp.awaitValue(30) { main.findViewById<View>(R.id.minimal_age_container)!!.takeIf { !it.isShown } }!!
            switch.performClick()
            // The default level the backend stores on re-enabling is 12.
            StartApp.awaitValue(30) { JSONObject(backend.settingsOf("mila.claes")).getInt("valleNorAge").takeIf { it == 12 } }!!
        }
    }

    @Test
    fun aLoggedInDeviceIsRemovedFromTheList() {
        BackendServer.start(0).use { backend ->
            val main = tapSettingsRow(backend, R.id.connectedDevicesItem)
            val ipad = StartApp.awaitValue(30) { StartApp.find(main.window.decorView) { it is TextView && it.text == "iPad van An" && it.isShown } }!!
            (ipad.parent.parent as View).findViewById<View>(R.id.trash_icon)!!.performClick()
            (StartApp.awaitValue(10) { ShadowDialog.getLatestDialog() } as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // The lambda maps "not found" to true and "found" to null, so awaitValue waits for the
            // row to disappear.
            StartApp.awaitValue(30) { StartApp.find(main.window.decorView) { it is TextView && it.text == "iPad van An" && it.isShown }.let { if (it == null) true else null } }!!
            val token = JSONObject(StartApp.call(backend, "POST", "session", null, """{"RefreshToken":"sso-an-peeters-stored","Serial":"stb-an-1"}""")).getString("token")
            // A new session on the set-top serial fetches the list, and the raw JSON must no
            // longer contain the removed device's id.
            assertTrue("ipad-an-1" !in StartApp.call(backend, "GET", "devices", token, null))
        }
    }

    @Test
    fun theChosenDownloadQualityAndTheMobileDataRuleAreKeptForDownloads() {
        BackendServer.start(0).use { backend ->
            val main = tapSettingsRow(backend, R.id.downloadsItem)
            // The checks below do not wait, so tapping the maximum row must write "quality_type"
            // and "remember_quality" at once.
            StartApp.tap(StartApp.awaitValue(30) { main.findViewById<View>(R.id.ll_max_quality)?.takeIf { it.isShown } }!!)
            val prefs = main.getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
            assertEquals("maximum", prefs.getString("quality_type", null))
            assertTrue(prefs.getBoolean("remember_quality", false))
            // The mobile-data row holds its switch under the shared control_switch id; one click
            // sets "cellular_blocked".
            main.findViewById<View>(R.id.cellular_checkbox)!!.findViewById<CompoundButton>(R.id.control_switch)!!.performClick()
            assertTrue(prefs.getBoolean("cellular_blocked", false))
        }
    }

    @Test
    fun withWifiOnlyInTheMobileDataSettingsNothingPlaysOnCellularData() {
        BackendServer.start(0).use { backend ->
            val main = tapSettingsRow(backend, R.id.mobileDataItem)
            StartApp.awaitValue(30) { main.findViewById<View>(R.id.container_wifi_only)?.takeIf { it.isShown } }!!
                .findViewById<CompoundButton>(R.id.control_switch)!!.performClick()
            // The device is on cellular data.
            val connectivity = main.getSystemService(ConnectivityManager::class.java)!!
            // Robolectric's shadow builds capabilities with cellular transport and internet
            // access; tying them to the active network makes the connection look cellular to the
            // app.
            val cellular = ShadowNetworkCapabilities.newInstance()
            shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            shadowOf(cellular).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, cellular)
            StartApp.selectTab(main, "Live tv")
            StartApp.tap(StartApp.awaitValue(30) { StartApp.find(main.window.decorView) { it is TextView && it.text == "De Afspraak" && it.isShown } }!!)
            // Tapping a programme starts the player, which the test builds itself from the
            // recorded intent.
            Robolectric.buildActivity(PlayerActivity::class.java, StartApp.waitForNextScreen(main)!!).setup()
            StartApp.awaitValue(30) {
                // The messages of all shown alert dialogs are collected, and the test waits for
                // one that contains "916".
                ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().map { it.findViewById<TextView>(android.R.id.message)?.text.toString() }
                    .firstOrNull { "916" in it }
            }!!
        }
    }

    @Test
    fun theStorageShowsTheRecordingsShareAndDeletesThemAll() {
        BackendServer.start(0).use { backend ->
            // Het Weer (30 minutes) recorded from the iPad, against the operator's quota of an hour.
            val token = JSONObject(StartApp.call(backend, "POST", "session", null, """{"RefreshToken":"sso-an-peeters-stored","Serial":"ipad-an-1"}""")).getString("token")
            StartApp.call(backend, "POST", "assets/epg-1/record", token, "{}")
            val main = tapSettingsRow(backend, R.id.storageItem)
            // 30 recorded minutes against a 60-minute quota give 30 / 60 = 50 percent on the bar.
            StartApp.awaitValue(30) { main.findViewById<ProgressBar>(R.id.storage_progress)?.takeIf { it.isShown && it.progress == 50 } }!!
            StartApp.tap(main.findViewById(R.id.remove_recordings_button)!!)
            (StartApp.awaitValue(10) { ShadowDialog.getLatestDialog() } as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // After confirming, the backend's recordings list for the account is polled until it
            // is empty.
            StartApp.awaitValue(30) { JSONObject(StartApp.call(backend, "GET", "recordings", token, null)).getJSONArray("recordings").takeIf { it.length() == 0 } }!!
        }
    }

    @Test
    fun theWebPageRowsOpenTheOperatorsPages() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            StartApp.selectTab(main, "Instellingen")
            // mapOf keeps insertion order, so the rows are tapped in the order listed; each must
            // open the web page screen with its own address in "extra_url".
            val pages = mapOf(
                R.id.privacyPolicyItem to "https://www.vlaanderen-tv.example/privacy",
                R.id.termsItem to "https://www.vlaanderen-tv.example/voorwaarden",
                R.id.faqItem to "https://help.vlaanderen-tv.example/veelgestelde-vragen",
                R.id.supportItem to "https://help.vlaanderen-tv.example/contact",
                R.id.aboutItem to "https://www.vlaanderen-tv.example/over-ons",
            )
            for ((row, url) in pages) {
                StartApp.awaitValue(30) { main.findViewById<View>(row)?.takeIf { it.isShown } }!!.performClick()
                val page = StartApp.waitForNextScreen(main)!!
                assertEquals(WebPageActivity::class.java.name, page.component?.className)
                assertEquals(url, page.getStringExtra("extra_url"))
            }
        }
    }

    @Test
    fun theDeveloperInformationOpensTheLicencesAndAfterFiveTapsAndThePasswordTheDeveloperActions() {
        BackendServer.start(0).use { backend ->
            val main = tapSettingsRow(backend, R.id.developerDetailsItem)
            StartApp.awaitValue(30) { main.findViewById<View>(R.id.buttonLicences)?.takeIf { it.isShown } }!!.performClick()
            val licences = StartApp.waitForNextScreen(main)!!
            // The licences open as a packaged asset in the web page screen, and the asset itself
            // is read to check that it names a bundled library.
            assertEquals("file:///android_asset/licenses.html", licences.getStringExtra("extra_url"))
            assertTrue(main.assets.open("licenses.html").bufferedReader().readText().contains("ExoPlayer"))
            val developer = main.findViewById<View>(R.id.textDeveloperLabel)!!
            // Five clicks on the developer label open the password dialog.
            repeat(5) { developer.performClick() }
            val password = StartApp.awaitValue(10) { ShadowDialog.getLatestDialog() as? AlertDialog }!!
            password.findViewById<EditText>(R.id.password_easter_egg)!!.setText("dev-password-placeholder")
            password.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // With the password accepted, a dialog holding the chromecastId view is shown.
            StartApp.awaitValue(10) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.chromecastId)?.takeIf { it.isShown } }!!
        }
    }

    @Test
    fun feedbackSentFromTheFormClosesIt() {
        BackendServer.start(0).use { backend ->
            val main = tapSettingsRow(backend, R.id.feedbackItem)
            // The feedback row starts the form activity, which the test builds from the recorded
            // intent.
            val form = Robolectric.buildActivity(UsabillaFormActivity::class.java, StartApp.waitForNextScreen(main)!!).setup().get()
            (StartApp.find(form.window.decorView) { it is EditText && it.isShown } as EditText).setText("Graag meer films")
            StartApp.tap(StartApp.find(form.window.decorView) { it is TextView && it.text == "Versturen" }!!)
            assertTrue(form.isFinishing)
            // FeedbackForm.sent holds the sent entries as pairs; the text typed into the form is
            // the second part of the last one.
            assertEquals("Graag meer films", FeedbackForm.sent.last().second)
        }
    }

    @Test
    fun aScannedScreenIsPairedOnceADeviceIsRemovedAtTheLimit() {
        BackendServer.start(0).use { backend ->
            val code = backend.screenShowsPairingCode("tv-an-2", "Slaapkamer")
            val main = tapSettingsRow(backend, R.id.qrPairItem)
            val scanner = Robolectric.buildActivity(QRScanningActivity::class.java, StartApp.waitForNextScreen(main)!!).setup().get()
            // The camera, a device, hands the scanned code to the screen.
            val presenter = QRScanningActivity::class.java.getDeclaredField("scannerManager").apply { isAccessible = true }.get(scanner)!!
            (presenter.javaClass.getDeclaredField("callback").apply { isAccessible = true }.get(presenter) as QRScanningActivity.ScannerCallback)
                .onCodeScanned(code)
            // An's account is at its limit of three devices: the screen lists them to remove one.
            val ipad = StartApp.awaitValue(30) { StartApp.find(scanner.window.decorView) { it is TextView && it.text == "iPad van An" && it.isShown } }!!
            (ipad.parent.parent as View).findViewById<View>(R.id.trash_icon)!!.performClick()
            (StartApp.awaitValue(10) { ShadowDialog.getLatestDialog() } as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Once a device is removed, the pairing goes through and the scanner screen finishes.
            StartApp.awaitValue(30) { scanner.isFinishing.takeIf { it } }!!
            val token = JSONObject(StartApp.call(backend, "POST", "session", null, """{"RefreshToken":"sso-an-peeters-stored","Serial":"stb-an-1"}""")).getString("token")
            val devices = StartApp.call(backend, "GET", "devices", token, null)
            // The raw device list is the failure message; the new screen must be listed and the
            // removed device must not.
            assertTrue(devices, "tv-an-2" in devices && "ipad-an-1" !in devices)
        }
    }

    @Test
    fun aPlanBoughtInTheStoreIsUnpaidAndTheOperatorRefusesIt() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            StartApp.selectTab(main, "Instellingen")
            StartApp.tap(StartApp.awaitValue(30) { StartApp.find(main.window.decorView) { it is TextView && it.text == "Sport" && it.isShown } }!!)
            StartApp.tap(StartApp.awaitValue(30) { StartApp.find(main.window.decorView) { it is TextView && it.text == "Kopen" && it.isShown } }!!)
            // The store purchase of the chosen plan must reach the backend as exactly one refused
            // order with this product id.
            StartApp.awaitValue(30) { backend.refusedOrders().takeIf { it == listOf("vlaanderen.sport.maand") } }!!
            // The purchase ends on the plan, and An's offers stay the same.
            StartApp.awaitValue(10) { main.findViewById<View>(R.id.progress_bar)?.takeIf { !it.isShown } }!!
            val token = JSONObject(StartApp.call(backend, "POST", "session", null, """{"RefreshToken":"sso-an-peeters-stored","Serial":"stb-an-1"}""")).getString("token")
            // The refused plan adds nothing to the account's entitlements.
            assertTrue("sport" !in StartApp.call(backend, "GET", "entitlements", token, null))
        }
    }

    /** Logs in to the main screen (An's account unless another SSO token is given) and taps the settings row. */
    private fun tapSettingsRow(backend: BackendServer, row: Int, ssoToken: String = "sso-an-peeters-stored") =
        StartApp.logInToMainScreen(backend, ssoToken).also { main ->
            StartApp.selectTab(main, "Instellingen")
            // The row is tapped only once it is shown; `also` returns the main screen so callers
            // can follow what the row opens.
            StartApp.tap(StartApp.awaitValue(30) { main.findViewById<View>(row)?.takeIf { it.isShown } }!!)
        }
}
