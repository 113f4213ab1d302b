package app.download

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity
import app.norvator.tv.norvator.login.splash.SplashActivity
import app.start.StartApp
import backend.BackendServer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.offline.DownloadService
import nl.wellaria.vlaanderen.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.norvator.download_to_go.database.DownloadsDatabase
import tv.norvator.download_to_go.exoplayer.NorvatorDownloadService
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.norvator_components.FontImageView

/** Downloads: a title is downloaded from its details screen and kept for offline playback. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {

    @Test
    fun aTitleDownloadedInTheChosenQualityCompletes() {
        BackendServer.start(0).use { backend ->
            val main = StartApp.logInToMainScreen(backend, link = "vlaanderen://app/asset/vod-4")
            // The downloads list, empty at first, leaves its empty state once the download is added.
            val root = main.window.decorView
            StartApp.openTopItem(root, "Downloads")
            val empty = StartApp.awaitValue(30) { root.findViewById<View>(R.id.empty_view)?.takeIf { it.isShown } }!!
            downloadInMaximumQuality(main)
            val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)!!
            val completed = StartApp.awaitValue(60) { shadowOf(notifications).allNotifications.firstOrNull { it.contentIntent != null } }!!
            assertFalse(empty.isShown)
            assertTrue(backend.mediaOffsets("vod-4").isNotEmpty())
            // A tap on the notification opens the app at the downloads.
            val link = shadowOf(completed.contentIntent).savedIntent
            assertEquals(SplashActivity::class.java.name, link.component?.className)
            val opened = StartApp.openMainScreen(link)
            downloadAction(opened.window.decorView, DownloadState.COMPLETED)
        }
    }

    @Test
    fun downloadsArePausedResumedAndDeletedFromTheirList() {
        BackendServer.start(0).use { backend ->
            backend.stallDownloads(true)
            val main = downloadAndGoBack(backend)
            val root = main.window.decorView
            StartApp.openTopItem(root, "Downloads")
            val action = { state: DownloadState -> downloadAction(root, state) }
            // The running download's sheet pauses it.
            StartApp.tap(action(DownloadState.DOWNLOADING))
            StartApp.tap(sheetButton(R.id.primary_button, "Pauzeren"))
            deliver(DownloadService.ACTION_SET_STOP_REASON) { it.getIntExtra(DownloadService.KEY_STOP_REASON, 0) == 1 }
            // A paused download resumes at a tap on its state, and completes once the network brings the rest.
            StartApp.tap(action(DownloadState.PAUSED))
            deliver(DownloadService.ACTION_SET_STOP_REASON) { it.getIntExtra(DownloadService.KEY_STOP_REASON, 1) == 0 }
            backend.stallDownloads(false)
            StartApp.tap(action(DownloadState.COMPLETED))
            // The completed download's sheet deletes it, once confirmed.
            StartApp.tap(sheetButton(R.id.secondary_button, "Download verwijderen"))
            StartApp.tap(sheetButton(R.id.secondary_button, "Download verwijderen"))
            deliver(DownloadService.ACTION_REMOVE_DOWNLOAD)
            StartApp.awaitValue(30) { root.findViewById<View>(R.id.empty_view)?.takeIf { it.isShown } }!!
        }
    }

    @Test
    fun aDownloadPlaysOfflineAndItsPlaybackIsReported() {
        BackendServer.start(0).use { backend ->
            val main = downloadAndGoBack(backend)
            val root = main.window.decorView
            StartApp.openTopItem(root, "Downloads")
            StartApp.tap(downloadAction(root, DownloadState.COMPLETED))
            val fetched = backend.mediaOffsets("vod-4").size
            StartApp.tap(sheetButton(R.id.primary_button, "Kijken"))
            val player = Robolectric.buildActivity(OfflinePlayerActivity::class.java, StartApp.waitForNextScreen(main)!!).setup().get()
            StartApp.awaitValue(30) { player.player.currentPosition.takeIf { it > 2000 } }!!
            // It plays what was downloaded: the stream is not fetched again.
            assertEquals(fetched, backend.mediaOffsets("vod-4").size)
            player.onBackPressed()
            val session = StartApp.awaitValue(30) { backend.downloadPlaybackSessions().firstOrNull() }!!
            assertTrue(session, session.contains("\"statsBlob\":\"download:vod-4:an.peeters\""))
        }
    }

    @Test
    fun aDownloadWhoseLicenceHasEndedIsNotPlayed() {
        BackendServer.start(0).use { backend ->
            val main = downloadAndGoBack(backend)
            // Once the download is stored as completed, time passes: the end of its licence is behind (long ago).
            val downloadId = SQLiteDatabase.openDatabase(main.getDatabasePath(DownloadsDatabase.NAME).path, null, SQLiteDatabase.OPEN_READWRITE).use {
                val completed = StartApp.awaitValue(60) {
                    it.rawQuery("SELECT download_id FROM downloads WHERE state = ?", arrayOf("${DownloadState.COMPLETED.state}")).use { row -> if (row.moveToFirst()) row.getString(0) else null }
                }!!
                it.execSQL("UPDATE downloads SET expiration_timestamp = 1")
                completed
            }
            // The list marks it expired; its sheet offers to renew the licence, which for this unencrypted stream brings none.
            val root = main.window.decorView
            StartApp.openTopItem(root, "Downloads")
            StartApp.tap(downloadAction(root, DownloadState.EXPIRED))
            StartApp.tap(sheetButton(R.id.primary_button, "Vernieuwen"))
            // The player refuses it.
            val player = Robolectric.buildActivity(OfflinePlayerActivity::class.java, Intent(main, OfflinePlayerActivity::class.java).putExtra("downloadId", downloadId)).setup().get()
            StartApp.awaitValue(30) { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }!!
            StartApp.idle(2)
            assertEquals(Player.STATE_IDLE, player.player.playbackState)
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

    /** The state button of the download in the list, once it shows the state. */
    private fun downloadAction(root: View, state: DownloadState) =
        StartApp.awaitValue(30) { StartApp.find(root) { it is FontImageView && it.id == R.id.row_list_action_icon && it.iconCode == state.icon && it.isShown } }!!

    /** The button of the latest sheet (a dialog) once it shows the label. */
    private fun sheetButton(id: Int, label: String) =
        StartApp.awaitValue(10) {  ShadowDialog.getLatestDialog()?.findViewById<TextView>(id)?.takeIf { it.isShown && it.text == label } }!!

    @After
    fun forgetTheDownloadManager() = DownloadService.clearDownloadManagerHelpers()

    private var service: ServiceController<NorvatorDownloadService>? = null
    private var startId = 0

    /** Logs in at the details of vod-4, downloads it in the maximum quality and goes back to the main screen. */
    private fun downloadAndGoBack(backend: BackendServer): TVApiMainActivity {
        val main = StartApp.logInToMainScreen(backend, link = "vlaanderen://app/asset/vod-4")
        downloadInMaximumQuality(main).pause().stop().destroy()
        // Back on the main screen, which the details screen covered, as the system brings it back.
        StartApp.mainScreen.pause().stop().restart().start().resume()
        return main
    }

    /** Downloads the details screen's title in the maximum quality on a validated Wi-Fi network, which downloads require. */
    private fun downloadInMaximumQuality(main: Activity): ActivityController<TvApiDetailsActivity> {
        val screen = Robolectric.buildActivity(TvApiDetailsActivity::class.java, StartApp.waitForNextScreen(main, 30)!!).setup()
        val details = screen.get()
        StartApp.tap(StartApp.awaitValue(30) { details.findViewById<View>(R.id.download_item)?.takeIf { it.isShown } }!!)
        StartApp.tap(StartApp.awaitValue(10) { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ll_max_quality)?.takeIf { it.isShown } }!!)
        val connectivity = main.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        deliver(DownloadService.ACTION_ADD_DOWNLOAD)
        return screen
    }

    /** Hands the download service the app's next request of this action, as the system does, creating the service first. */
    private fun deliver(action: String, matches: (Intent) -> Boolean = { true }) {
        val app = RuntimeEnvironment.getApplication()
        val intent = StartApp.awaitValue(30) {
            generateSequence { shadowOf(app).nextStartedService }.firstOrNull {
                it.component?.className == NorvatorDownloadService::class.java.name && it.action == action && matches(it)
            }
        }!!
        val running = service ?: Robolectric.buildService(NorvatorDownloadService::class.java, intent).create().also { service = it }
        running.get().onStartCommand(intent, 0, ++startId)
    }
}
