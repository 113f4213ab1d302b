package app.download

import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.start.StartApp
import backend.BackendServer
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService

/** Downloads: a title is downloaded from its details screen and kept for offline playback. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {

    @Test
    fun aTitleDownloadedInTheChosenQualityCompletes() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend, link = "vlaanderen://app/asset/vod-4")
            val details = Robolectric.buildActivity(TvApiDetailsActivity::class.java, StartApp.waitForNextScreen(main, 30)!!).setup().get()
            StartApp.tap(StartApp.awaitValue(30) { details.findViewById<View>(R.id.download_item)?.takeIf { it.isShown } }!!)
            StartApp.tap(StartApp.awaitValue(10) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ll_max_quality)?.takeIf { it.isShown } }!!)
            // The device is on a validated Wi-Fi network, which downloads require.
            val app = RuntimeEnvironment.getApplication()
            val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
            val wifi = ShadowNetworkCapabilities.newInstance()
            shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
            // The app asks its download service to add the download, which the system then starts.
            val add = StartApp.awaitValue(30) { shadowOf(app).allStartedServices.lastOrNull { it.component?.className == NorvatorDownloadService::class.java.name } }!!
            Robolectric.buildService(NorvatorDownloadService::class.java, add).create().startCommand(0, 1)
            val notifications = app.getSystemService(NotificationManager::class.java)!!
            StartApp.awaitValue(60) { shadowOf(notifications).allNotifications.takeIf { it.isNotEmpty() } }!!
            assertTrue(backend.mediaOffsets("vod-4").isNotEmpty())
        }
    }
}
