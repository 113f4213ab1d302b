/*
 * Covers profiles. membersOn turns them on in the backend, so log-in then starts MembersActivity,
 * which the chooser helper builds from the main screen's next intent. Choosing, adding, editing
 * and removing members are done by tapping avatars and form fields. The results are checked
 * against the backend's session member or its member list. A choice reaches the main screen only
 * when the test hands the chooser's result back with receiveResult, because Robolectric does not
 * deliver it on its own.
 */
package app.norvator.tv.norvator.tvapi.members

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import app.norvator.tv.norvator.tvapi.view.MemberAvatar
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONArray
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.start.StartApp
import backend.BackendServer
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Profiles (members): with the operator's members on, the app asks who watches and keeps each profile. */
@RunWith(RobolectricTestRunner::class)
class MembersTest {

    @Test
    fun atTheStartTheUserChoosesWhoWatchesAndTheSessionIsTheirs() {
        BackendServer.start(0).use { backend ->
            backend.membersOn()
            val main = StartApp.logInToMainScreen(backend)
            val (ask, members) = chooser(main)
            // The forced choose action marks the chooser opened at start-up.
            assertEquals("ACTION_CHOOSE_MEMBER_FORCED", ask.action)
            StartApp.tap(avatarOf(members, "Lotte"))
            // Tapping a member finishes the chooser; takeIf turns false into null so the wait
            // keeps polling.
            StartApp.awaitValue(10) { members.isFinishing.takeIf { it } }!!
            shadowOf(main).receiveResult(ask, shadowOf(members).resultCode, shadowOf(members).resultIntent)
            // The backend must see member id 1 on the session.
            StartApp.awaitValue(30) { backend.sessionMember("an.peeters").takeIf { it == "1" } }!!
        }
    }

    @Test
    fun inTheSettingsAnotherMemberIsChosen() {
        BackendServer.start(0).use { backend ->
            val main = settings(backend)
            // In settings the avatars are on the main screen itself, so a tap there switches the
            // member.
            StartApp.tap(avatarOf(main, "Lotte"))
            StartApp.awaitValue(30) { backend.sessionMember("an.peeters").takeIf { it == "1" } }!!
        }
    }

    @Test
    fun aMemberAddedInTheChooserNeedsAName() {
        BackendServer.start(0).use { backend ->
            backend.membersOn()
            val (_, members) = chooser(StartApp.logInToMainScreen(backend))
            // The add entry is an item in the member list, found by its label.
            StartApp.tap(avatarOf(members, "Toevoegen"))
            val name = StartApp.awaitValue(10) { members.findViewById<EditText>(R.id.nickname)?.takeIf { it.isShown } }!!
            // Without a name the form is refused and says so.
            StartApp.tap(members.findViewById(R.id.save)!!)
            // The error is read from the TextInputLayout that wraps the field.
            assertEquals("Geef een naam op", members.findViewById<TextInputLayout>(R.id.nickname_input)!!.error?.toString())
            name.setText("Jules")
            StartApp.tap(members.findViewById(R.id.save)!!)
            text(members, "Jules")
            // membersOf returns the members as a JSON string; the quoted name is searched in it,
            // and the whole string serves as the failure message.
            assertTrue(backend.membersOf("an.peeters"), "\"Jules\"" in backend.membersOf("an.peeters"))
        }
    }

    @Test
    fun inTheSettingsAMemberIsRenamedWithAnotherAvatar() {
        BackendServer.start(0).use { backend ->
            val members = manageMembers(backend)
            StartApp.tap(avatarOf(members, "Lotte"))
            // The avatar opens the picker of the avatars that no other member has.
            StartApp.tap(StartApp.awaitValue(10) { members.findViewById<View>(R.id.member_avatar)?.takeIf { it.isShown } }!!)
            // Taps the first shown, clickable MemberAvatar in the picker; the check below expects
            // it to be the second avatar image.
            StartApp.tap(StartApp.awaitValue(10) { StartApp.find(members.window.decorView) { it is MemberAvatar && it.isShown && it.isClickable } }!!)
            StartApp.awaitValue(10) { members.findViewById<EditText>(R.id.nickname)?.takeIf { it.isShown } }!!.setText("Lotte V")
            StartApp.tap(members.findViewById(R.id.save)!!)
            text(members, "Lotte V")
            // The edited member is read at index 1 of the backend's list.
            val lotte = JSONArray(backend.membersOf("an.peeters")).getJSONObject(1)
            assertEquals("Lotte V", lotte.getString("name"))
            assertTrue(lotte.getString("icon"), lotte.getString("icon").endsWith("avatar-2.png"))
        }
    }

    @Test
    fun inTheSettingsAMemberIsRemovedAfterConfirming() {
        BackendServer.start(0).use { backend ->
            val members = manageMembers(backend)
            StartApp.tap(avatarOf(members, "Lotte"))
            StartApp.tap(StartApp.awaitValue(10) { members.findViewById<View>(R.id.remove_member)?.takeIf { it.isShown } }!!)
            // The latest dialog is taken as the removal confirmation.
            val confirm = StartApp.awaitValue(10) { ShadowDialog.getLatestDialog() as? AlertDialog }!!
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Removal is shown by the name being absent from the backend's list.
            StartApp.awaitValue(10) { backend.membersOf("an.peeters").takeIf { "Lotte" !in it } }!!
        }
    }

    @Test
    fun theMembersSettingsSwitchTurnsTheChoiceAtTheStartOff() {
        BackendServer.start(0).use { backend ->
            val main = settings(backend)
            // The profiles entry opens the page that holds the start-up switch.
            StartApp.tap(text(main, "Profielen"))
            val choice = StartApp.awaitValue(10) { main.findViewById<SwitchCompat>(R.id.members_on_launch_switch)?.takeIf { it.isShown } }!!
            assertTrue(choice.isChecked)
            // Clicking turns the switch off. Reading the key with a default of true means the
            // check also fails if the key was never written.
            choice.performClick()
            val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)
            assertFalse(prefs.getBoolean("members_choice_enabled", true))
        }
    }

    /** The settings tab after the choice of the account's own member at the start. */
    private fun settings(backend: BackendServer): TVApiMainActivity {
        // The account's own member is chosen so that the main screen can go on to its tabs.
        backend.membersOn()
        val main = StartApp.logInToMainScreen(backend)
        val (ask, members) = chooser(main)
        StartApp.tap(avatarOf(members, "Ik"))
        // Delivers the chooser's result to the main screen before the settings tab is selected.
        shadowOf(main).receiveResult(ask, shadowOf(members).resultCode, shadowOf(members).resultIntent)
        StartApp.selectTab(main, "Instellingen")
        return main
    }

    /** The members in edit mode, which the settings' manage link opens. */
    private fun manageMembers(backend: BackendServer): Activity {
        val main = settings(backend)
        StartApp.tap(text(main, "Profielen beheren"))
        val manage = StartApp.waitForNextScreen(main)!!
        // The edit-mode action makes MembersActivity open ready for editing.
        assertEquals("ACTION_MANAGE_MEMBERS_EDIT_MODE_FORCED", manage.action)
        return Robolectric.buildActivity(MembersActivity::class.java, manage).setup().get()
    }

    private fun chooser(main: TVApiMainActivity): Pair<Intent, Activity> {
        // Waits up to 30 for the main screen to start its next activity, which must be the
        // chooser.
        val ask = StartApp.waitForNextScreen(main, 30)!!
        assertEquals(MembersActivity::class.java.name, ask.component?.className)
        return ask to Robolectric.buildActivity(MembersActivity::class.java, ask).setup().get()
    }

    /** The avatar of the member of this name in the list, which a tap chooses (or edits, in edit mode). */
    private fun avatarOf(activity: Activity, name: String): View = (text(activity, name).parent as View).findViewById(R.id.member_avatar)!!

    /**
     * Waits for a shown TextView whose text equals the given string exactly; the !! fails the test
     * if it never appears.
     */
    private fun text(activity: Activity, text: String) =
        StartApp.awaitValue(30) { StartApp.find(activity.window.decorView) { it is TextView && it.text == text && it.isShown } }!!
}
