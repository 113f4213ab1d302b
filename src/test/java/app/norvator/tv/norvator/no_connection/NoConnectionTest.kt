/*
 * Makes the shadowed ConnectivityManager report no usable network, starts the splash screen and
 * expects it to open NoConnectionActivity. It then reports a network with internet capability and
 * expects that screen to start the splash screen again and finish. Changes reach the app only
 * through the network callbacks it has registered, so each change is pushed by hand to every
 * registered callback.
 */
package app.norvator.tv.norvator.no_connection

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.TextView
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.start.StartApp
import backend.BackendServer
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Started without a connection, the app shows the offline screen until one comes. */
@RunWith(RobolectricTestRunner::class)
class NoConnectionTest {

    @Test
    fun offlineTheLauncherOpensTheOfflineScreenWhichStartsTheAppAgainOnceConnected() {
        BackendServer.start(0).use { backend ->
            StartApp.pointAppAt(backend.baseUrl())
            val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
            // The device loses its network.
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
            shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }

            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // The splash screen decides during setup, so the offline screen's intent is there
            // without waiting.
            val intent = shadowOf(splash).nextStartedActivity
            assertEquals(NoConnectionActivity::class.java.name, intent.component?.className)
            val offline = Robolectric.buildActivity(NoConnectionActivity::class.java, intent).setup().get()
            // No translations could be fetched yet: the message shows its key.
            assertEquals("sg.ui.error.internet.connection", offline.findViewById<TextView>(R.id.no_connection_message)!!.text)

            val online = ShadowNetworkCapabilities.newInstance()
            shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            // The callback list now also holds those registered by the offline screen during its
            // setup; the change reaches it that way.
            shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, online) }
            // Once connected, the offline screen relaunches the splash screen and finishes itself.
            assertEquals(SplashActivity::class.java.name, shadowOf(offline).nextStartedActivity.component?.className)
            assertTrue(offline.isFinishing)
        }
    }
}
