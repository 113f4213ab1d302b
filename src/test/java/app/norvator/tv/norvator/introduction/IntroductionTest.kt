/*
 * Opens the tutorial from the settings tab and steps through the introduction pages, checking the
 * left and right button labels until "Done" finishes the activity. Robolectric only records the
 * started intent, so the test builds the introduction screen from it by hand.
 */
package app.norvator.tv.norvator.introduction

import android.view.View
import android.widget.TextView
import app.start.StartApp
import backend.BackendServer
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The onboarding pages, which the settings tab's tutorial row opens. */
@RunWith(RobolectricTestRunner::class)
class IntroductionTest {

    @Test
    fun theTutorialRowOpensThePagesWhichEndWithDone() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            StartApp.selectTab(main, "Instellingen")
            StartApp.awaitValue(30) { main.findViewById<View>(R.id.tutorialItem)?.takeIf { it.isShown } }!!.performClick()
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(IntroductionActivity::class.java.name, intent.component?.className)
            val intro = Robolectric.buildActivity(IntroductionActivity::class.java, intent).setup().get()
            val left = intro.findViewById<TextView>(R.id.left_button)!!
            val right = intro.findViewById<TextView>(R.id.right_button)!!
            // Lets the first page's content be laid out before its texts are read.
            StartApp.idle(1)
            assertTrue("Watch live TV" in StartApp.texts(intro.window.decorView))
            assertEquals(listOf("Skip", "Next"), listOf(left.text, right.text).map(CharSequence::toString))

            // After one "Next" the left button turns from "Skip" to "Back". After the second, the
            // right one reads "Done", so the third page is the last one.
            right.performClick()
            StartApp.idle(1)
            assertEquals(listOf("Back", "Next"), listOf(left.text, right.text).map(CharSequence::toString))
            right.performClick()
            StartApp.idle(1)
            assertEquals("Done", right.text.toString())
            right.performClick()
            StartApp.idle(1)
            assertTrue(intro.isFinishing)
        }
    }
}
