/*
 * Drives the consent flow with Robolectric against a local BackendServer that `use` closes at the
 * end of each test. Each test logs in through StartApp, finds the consent question among
 * Robolectric's shown dialogs and presses buttons by their visible text. The first test opens the
 * configure screen and toggles the statistics consent through a refused save and then an accepted
 * one. It then checks the overview and the screen's result. The second accepts everything and
 * reads the saved settings back from the server, and the third checks that the default log-in
 * shows no question once the main screen has loaded.
 */
package app.norvator.tv.norvator.gdpr

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.start.StartApp
import backend.BackendServer
import com.google.android.material.switchmaterial.SwitchMaterial
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A user who has not answered the consent question yet gets it on the main screen. */
@RunWith(RobolectricTestRunner::class)
class GdprConsentTest {

    @Test
    fun theConfigureScreenListsTheConsentsAndChangesOne() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend, "sso-els-jacobs-stored")
            click(consentQuestion(), "Instellen")
            // Pressing "Instellen" only records the started intent, so the test builds the
            // configure screen from it by hand.
            val intent = StartApp.waitForNextScreen(main)!!
            val screen = Robolectric.buildActivity(GdprConfigureActivity::class.java, intent).setup().get()
            val root = screen.window.decorView
            // Each consent with its state: the essential one is required, push messages follow the system's notification setting.
            val overview = StartApp.awaitValue(30) { StartApp.texts(root).takeIf { "Berichten" in it } }!!
            assertEquals(listOf("Noodzakelijk", "Verplicht", "Statistieken", "Niet toegestaan", "Berichten", "Toegestaan"),
                overview.subList(overview.indexOf("Noodzakelijk"), overview.indexOf("Toegestaan") + 1))

            click(root, "Statistieken")
            // Clicking the row shows a SwitchMaterial labelled "Statistieken". `isShown` skips
            // views with that text that are not on screen.
            val switch = StartApp.awaitValue(30) { StartApp.find(root) { it is SwitchMaterial && it.isShown && it.text == "Statistieken" } as SwitchMaterial? }!!
            assertEquals(false, switch.isChecked)
            // An answer that the server does not save leaves the switch usable, in the saved state.
            backend.refuseSettings(true)
            switch.performClick()
            click(dialogWith("Anonieme gebruik wordt niet meer gemeten. Toestaan?"), "Toestaan")
            StartApp.idle(1)
            StartApp.awaitValue(30) { switch.takeIf { it.isEnabled && !it.isChecked } }!!
            // With saving allowed again, the same click and confirmation must end enabled and
            // checked.
            backend.refuseSettings(false)
            switch.performClick()
            // A change of this consent asks for confirmation; the answer is saved with the stand-in, then the consent is read back from it.
            click(dialogWith("Anonieme gebruik wordt niet meer gemeten. Toestaan?"), "Toestaan")
            StartApp.awaitValue(30) { switch.takeIf { it.isEnabled && it.isChecked } }!!

            // Back on the overview, the state text follows its label, so the element right after
            // "Statistieken" must now read "Toegestaan".
            screen.findViewById<View>(R.id.closeButton)!!.performClick()
            val updated = StartApp.awaitValue(30) { StartApp.texts(root).takeIf { "Berichten" in it } }!!
            assertEquals("Toegestaan", updated[updated.indexOf("Statistieken") + 1])
            // It takes two back presses before the screen is finishing, and it then reports
            // RESULT_OK.
            screen.onBackPressed()
            screen.onBackPressed()
            assertTrue(screen.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        }
    }

    @Test
    fun allowingInThePopUpGrantsEveryOptIn() {
        BackendServer.start(0).use { backend ->
            StartApp.logInToMainScreen(backend, "sso-els-jacobs-stored")
            val question = consentQuestion()
            // The question's texts in order: title, question, then its three buttons.
            assertEquals(listOf("Wij respecteren je gegevens", "Mogen we je gegevens gebruiken om de app te verbeteren?", "Toestaan", "Niet toestaan", "Instellen"),
                StartApp.texts(question))
            click(question, "Toestaan")
            // Every opt-in consent is saved as allowed with the stand-in.
            StartApp.awaitValue(30) { backend.settingsOf("els.jacobs").takeIf { "consent.messaging" in it } }!!
            // This is a substring test on the raw JSON, so it needs these two keys adjacent, in
            // this order and without spaces.
            assertTrue(backend.settingsOf("els.jacobs").contains("\"consent.analytics\":true,\"consent.messaging\":true"))
        }
    }

    @Test
    fun aUserWhoHasAnsweredIsNotAskedAgain() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            // Waiting for "Belgica" makes sure the main screen has loaded, so a question that is
            // shown late cannot slip past the check below.
            StartApp.awaitValue(30) { StartApp.texts(main.window.decorView).takeIf { "Belgica" in it } }!!
            assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && "Instellen" in StartApp.texts(it.window!!.decorView) })
        }
    }

    private fun consentQuestion() = dialogWith("Instellen")

    /**
     * Only the most recent showing dialog is considered, and only once it contains the text;
     * otherwise `awaitValue` keeps polling.
     */
    private fun dialogWith(text: String) =
        StartApp.awaitValue(30) { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.window?.decorView?.takeIf { text in StartApp.texts(it) } }!!

    /**
     * The click listener may sit on a container rather than on the label, so this walks up from
     * the shown TextView to the first ancestor with a listener. `first` throws if there is none.
     */
    private fun click(root: View, text: String) =
        (StartApp.find(root) { it is TextView && it.text == text && it.isShown }!!.let { view -> generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() } }).performClick()
}
