package app.cast

import android.view.View
import android.widget.ImageView
import app.start.StartApp
import backend.BackendServer
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Casting: the cast item of the home toolbar opens the Chromecast device pop-up. Robolectric has no
 * Google Play services, so no cast session and no device can follow (README).
 */
@RunWith(RobolectricTestRunner::class)
class CastTest {

    @Test
    fun theHomeToolbarsCastItemOpensTheDevicePopUp() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend)
            val cast = StartApp.awaitValue(30) { StartApp.find(main.window.decorView) { it is ImageView && it.contentDescription == "Casten" && it.isShown } }!!
            // Nothing casts: the cast sheet, with its stop button, is out of sight.
            assertFalse(main.findViewById<View>(R.id.cast_stop_button)!!.isShown)
            assertFalse(main.castDialog.isShowing)
            StartApp.tap(cast)
            assertTrue(main.castDialog.isShowing)
        }
    }
}
