/*
 * Covers the legacy log-in methods against a BackendServer switched to its legacy mode by
 * `legacyLogIn()`. `logInChoice` runs the splash screen, builds the LoginActivity that it starts
 * and waits for its four-entry method list. `chooseLogInType` clicks one entry and returns the
 * method screen's intent, which each test builds itself. The tests drive the password,
 * pairing-code, web sign-in and SMS screens. Each must finish with RESULT_OK on good input, or
 * stay open with an error on bad input or when the server is stopped.
 */
package app.norvator.tv.norvator.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.norvator.tv.norvator.login.login_types.norvator.DigitLoginActivity
import app.norvator.tv.norvator.login.login_types.norvator.PassLoginActivity
import app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginCodeActivity
import app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginMsisdnActivity
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.start.StartApp
import backend.BackendServer
import com.google.android.material.textfield.TextInputLayout
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** The legacy IDX log-in, which the launcher picks when the provision has no TV API authenticator. */
@RunWith(RobolectricTestRunner::class)
class LegacyLoginTest {

    @Test
    fun theLauncherOffersTheLogInMethodsAndThePasswordOneOpensItsScreen() {
        BackendServer.start(0).legacyLogIn().use { backend ->
            val (login, types) = logInChoice(backend)
            // This order fixes the indices that the tests pass to `chooseLogInType`: 0 SMS, 1
            // code, 2 password, 3 web sign-in.
            assertEquals(
                listOf("Aanmelden met je gsm-nummer", "Koppelen met een code", "Aanmelden met wachtwoord", "Inloggen"),
                StartApp.texts(types)
            )
            shadowOf(types).performItemClick(2)
            assertEquals(PassLoginActivity::class.java.name, shadowOf(login).nextStartedActivity?.component?.className)
        }
    }

    @Test
    fun userNameAndPasswordPairTheDeviceAndTheLogInFinishesWithTheLegacySession() {
        BackendServer.start(0).legacyLogIn().use { backend ->
            val (login, passIntent) = chooseLogInType(backend, 2)
            val pass = Robolectric.buildActivity(PassLoginActivity::class.java, passIntent).setup().get()
            pass.findViewById<EditText>(R.id.login_edit_text)!!.setText("an.peeters")
            pass.findViewById<EditText>(R.id.password_field)!!.setText("wrong")
            // A wrong password must show the error text while the screen stays open.
            pass.findViewById<View>(R.id.login_btn)!!.performClick()
            StartApp.awaitValue(20) { StartApp.texts(pass.window.decorView).takeIf { "Verkeerde gebruikersnaam of wachtwoord" in it } }!!
            assertTrue(!pass.isFinishing)

            pass.findViewById<EditText>(R.id.password_field)!!.setText("vlaanderen1")
            pass.findViewById<View>(R.id.login_btn)!!.performClick()
            // `takeIf { it }` turns false into null, so this polls until the screen finishes.
            StartApp.awaitValue(20) { pass.isFinishing.takeIf { it } }
            assertEquals(Activity.RESULT_OK, shadowOf(pass).resultCode)
            // Back on the choice, the pairing opens the session (login.aspx, the legacy token, POST session).
            shadowOf(login).receiveResult(passIntent, shadowOf(pass).resultCode, shadowOf(pass).resultIntent)
            StartApp.awaitValue(30) { login.isFinishing.takeIf { it } }
            assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        }
    }

    @Test
    fun aPairingCodeFromTheBoxPairsTheDeviceAndAWrongOneIsRefused() {
        BackendServer.start(0).legacyLogIn().use { backend ->
            val digit = Robolectric.buildActivity(DigitLoginActivity::class.java, chooseLogInType(backend, 1).second).setup().get()
            val code = digit.findViewById<EditText>(R.id.pairing_code_edit_text)!!
            // Picks a code that is sure to differ from the server's: "1111" only when the real
            // code is "0000".
            val wrong = if (backend.boxPairingCode("an.peeters") == "0000") "1111" else "0000"
            code.setText(wrong)
            // There is no submit button here; the check follows the text change, so this polls
            // until the input layout carries an error.
            StartApp.awaitValue(20) { digit.findViewById<TextInputLayout>(R.id.code_input_layout)!!.error?.toString() }
            assertEquals("Deze code klopt niet", digit.findViewById<TextInputLayout>(R.id.code_input_layout)!!.error)

            code.setText(backend.boxPairingCode("an.peeters"))
            StartApp.awaitValue(20) { digit.isFinishing.takeIf { it } }
            assertEquals(Activity.RESULT_OK, shadowOf(digit).resultCode)
        }
    }

    @Test
    fun aPairingCodeSentWhileTheOperatorIsUnreachableBringsTheFormBackWithANotice() {
        BackendServer.start(0).legacyLogIn().use { backend ->
            val digit = Robolectric.buildActivity(DigitLoginActivity::class.java, chooseLogInType(backend, 1).second).setup().get()
            val code = backend.boxPairingCode("an.peeters")
            // Stopping the server before the code is typed makes the pairing request fail. The
            // screen must then show the toast and its form again instead of finishing.
            backend.stop()
            digit.findViewById<EditText>(R.id.pairing_code_edit_text)!!.setText(code)
            assertEquals("Log-in failed. Please try again.", StartApp.awaitValue(60) { ShadowToast.getTextOfLatestToast() })
            assertTrue(digit.findViewById<View>(R.id.content_container)!!.isShown && !digit.isFinishing)
        }
    }

    @Test
    fun theWebSignInHandsBackACodeOnTheRedirectThatPairsTheDevice() {
        BackendServer.start(0).legacyLogIn().use { backend ->
            val sso = Robolectric.buildActivity(SSOLoginActivity::class.java, chooseLogInType(backend, 3).second).setup().get()
            // The sign-in screen holds a WebView that loads nothing under Robolectric, so the
            // page's part is done below with HttpURLConnection.
            val web = StartApp.find(sso.window.decorView) { it is WebView } as WebView
            // The browser's part: the operator's page takes the user name and password and redirects.
            val page = URL(shadowOf(web).lastLoadedUrl)
            // The posted form carries the credentials plus the `s` query parameter copied from the
            // URL that the WebView was given.
            val form = "user=an.peeters&password=vlaanderen1&s=" + Uri.parse(page.toString()).getQueryParameter("s")
            val redirect = (page.openConnection() as HttpURLConnection).run {
                // Redirects are not followed, so the Location header can be read and passed to the
                // screen's WebViewClient as the browser would.
                instanceFollowRedirects = false
                doOutput = true
                outputStream.use { it.write(form.toByteArray()) }
                getHeaderField("Location")
            }
            // True means the client takes over the redirect URL itself; from it the screen
            // finishes with RESULT_OK.
            assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, redirect))
            StartApp.awaitValue(20) { sso.isFinishing.takeIf { it } }
            assertEquals(Activity.RESULT_OK, shadowOf(sso).resultCode)
        }
    }

    @Test
    fun aPhoneNumberGetsAnSmsCodeThatPairsTheDeviceAndAnEmptyOrMalformedNumberIsRefused() {
        BackendServer.start(0).legacyLogIn().use { backend ->
            val (_, msisdnIntent) = chooseLogInType(backend, 0)
            val msisdn = Robolectric.buildActivity(SmsLoginMsisdnActivity::class.java, msisdnIntent).setup().get()
            StartApp.idle(2)
            val number = msisdn.findViewById<EditText>(R.id.smsLoginActivityMsisdn)!!
            val send = msisdn.findViewById<Button>(R.id.sendCode)!!
            // Sending stays disabled until a number is typed.
            assertTrue(!send.isEnabled)
            // A number with a letter is refused in a dialog, which is dismissed before the valid
            // number is tried.
            number.setText("47012345x")
            send.performClick()
            val error = StartApp.awaitValue(20) { ShadowDialog.getLatestDialog() }!!
            assertTrue("Met dit gsm-nummer kunnen we je niet aanmelden" in StartApp.texts(error.window!!.decorView))
            error.dismiss()

            number.setText("470123456")
            send.performClick()
            val codeIntent = StartApp.awaitValue(20) { shadowOf(msisdn).nextStartedActivity }!!
            // Without a number, as the number screen sends it when none was typed, the code screen shows the placeholder.
            val unnumbered = Robolectric.buildActivity(SmsLoginCodeActivity::class.java, Intent(codeIntent).apply { removeExtra("SmsLoginMsisdnActivity.extraPhoneNumber") }).setup().get()
            assertTrue(unnumbered.findViewById<TextView>(R.id.smsCodeActiviyMsisdn)!!.text.endsWith(unnumbered.getString(R.string.sms_phone_number_dots)))
            val code = Robolectric.buildActivity(SmsLoginCodeActivity::class.java, codeIntent).setup().get()
            // The server keeps the code under the number with a leading 0, while the field was
            // given it without one.
            code.findViewById<EditText>(R.id.smsCodeInput)!!.setText(backend.smsCode("0470123456"))
            code.findViewById<Button>(R.id.auth)!!.performClick()
            StartApp.awaitValue(20) { code.isFinishing.takeIf { it } }
            assertEquals(Activity.RESULT_OK, shadowOf(code).resultCode)
        }
    }

    /** Starts from the launcher against the legacy stand-in: the log-in screen that it opens, with its list of methods. */
    private fun logInChoice(backend: BackendServer): Pair<LoginActivity, ListView> {
        // The app must point at the server before the splash screen starts.
        StartApp.pointAppAt(backend.baseUrl())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Each poll first runs pending work, so the splash screen's asynchronous start-up can
        // reach the point where it starts the log-in screen.
        val loginIntent = StartApp.awaitValue(30) { StartApp.idle(1); shadowOf(splash).nextStartedActivity }!!
        assertEquals(LoginActivity::class.java.name, loginIntent.component?.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
        // The method list fills after setup, so this waits until it holds exactly four entries.
        return login to StartApp.awaitValue(30) { StartApp.idle(1); login.findViewById<ListView>(R.id.login_types_list)?.takeIf { it.count == 4 } }!!
    }

    /** Picks the log-in method at index; the log-in screen and the intent of the method's screen. */
    private fun chooseLogInType(backend: BackendServer, index: Int): Pair<LoginActivity, Intent> {
        val (login, types) = logInChoice(backend)
        shadowOf(types).performItemClick(index)
        // The log-in screen is returned too, so tests can feed the method screen's result back to
        // it.
        return login to shadowOf(login).nextStartedActivity
    }
}
