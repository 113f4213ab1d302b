package app.download

import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.start.StartApp
import backend.BackendServer
import com.google.android.exoplayer2.offline.DownloadService
import nl.wellaria.vlaanderen.R
import org.junit.Assert.assertFalse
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

    @Test
    fun onMobileDataWithWifiOnlyDownloadsArePausedAndNoneIsStarted() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend, link = "vlaanderen://app/asset/vod-4")
            val app = RuntimeEnvironment.getApplication()
            val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
            val cellular = ShadowNetworkCapabilities.newInstance()
            shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            shadowOf(cellular).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, cellular)
            // The download quality screen's switch: downloads over mobile data are not allowed.
            main.getSharedPreferences("user_preferences", Context.MODE_PRIVATE).edit().putBoolean("cellular_blocked", true).apply()
            StartApp.awaitValue(30) {
                shadowOf(app).allStartedServices.lastOrNull {
                    it.action == DownloadService.ACTION_SET_STOP_REASON && it.getIntExtra(DownloadService.KEY_STOP_REASON, 0) == 1
                }
            }!!
            val details = Robolectric.buildActivity(TvApiDetailsActivity::class.java, StartApp.waitForNextScreen(main, 30)!!).setup().get()
            StartApp.tap(StartApp.awaitValue(30) { details.findViewById<View>(R.id.download_item)?.takeIf { it.isShown } }!!)
            StartApp.tap(StartApp.awaitValue(10) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ll_max_quality)?.takeIf { it.isShown } }!!)
            val refusal = StartApp.awaitValue(10) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!
            assertFalse(shadowOf(refusal).isCancelable)
            StartApp.idle(2)
            assertTrue(shadowOf(app).allStartedServices.none { it.action == DownloadService.ACTION_ADD_DOWNLOAD })
        }
    }
}
