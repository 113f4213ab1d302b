/*
 * Pauses downloads or calls stopDownloadService, depending on the current connection type and the
 * user's wifi-only setting. Nothing is enforced until the first onDisconnected call. That call
 * launches a coroutine in scope that re-applies the policy each time the setting flow emits. After
 * that, connection type changes are also handled, but only while wifi-only is on. Both paths end
 * in applyConnectionPolicy, which picks between pauseDownloads and stopDownloadService.
 */
package app.download.monitor

import android.net.ConnectivityManager
import app.download4.DownloadServiceController
import app.download4.PauseDownloadUseCase
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.ds.network.NetworkReceiver
import app.norvator.tv.norvator.model.common.ConnectionType
import connection.ConnectionListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DownloadNetworkController(
    private val sharedPrefs: UserPreferences,
    private val resumeDownloadUseCase: DownloadServiceController,
    private val pauseDownloadUseCase: PauseDownloadUseCase,
    private val connectivityManager: ConnectivityManager,
    private val scope: CoroutineScope
) : ConnectionListener {

    /**
     * Set by the first onDisconnected. It stops a second observer from being launched and gates
     * onConnectionTypeChanged.
     */
    private var isInitialized: Boolean = false

    override fun onDisconnected() {
        if (isInitialized.not()) {
            observeWifiSetting()

            isInitialized = true
        }
    }

    override fun onConnectionTypeChanged(connectionType: ConnectionType) {
        // With wifi-only off, type changes are ignored here, and the policy is applied only when
        // the setting itself emits.
        if (sharedPrefs.isDownloadOnWifiOnly() && isInitialized) {
            applyConnectionPolicy(
                connectionType = connectionType,
                downloadOnWifiOnly = sharedPrefs.isDownloadOnWifiOnly()
            )
        }
    }

    // Re-applies the policy for the current connection whenever the wifi-only setting changes
    private fun observeWifiSetting() {
        scope.launch {
            sharedPrefs.subscribe { isDownloadOnWifiOnly() }.collect { wifiOnlySetting ->
                applyConnectionPolicy(
                    connectionType = NetworkReceiver.getConnectionType(connectivityManager),
                    downloadOnWifiOnly = wifiOnlySetting
                )
            }
        }
    }

    private fun applyConnectionPolicy(connectionType: ConnectionType, downloadOnWifiOnly: Boolean) {
        try {
            // Example: MOBILE with wifi-only true calls pauseDownloads. MOBILE with it false, or
            // WIFI or ETHERNET, calls stopDownloadService. Any other type changes nothing.
            when (connectionType) {
                ConnectionType.WIFI, ConnectionType.ETHERNET -> resumeDownloadUseCase.stopDownloadService()
                ConnectionType.MOBILE -> if (downloadOnWifiOnly) {
                    pauseDownloadUseCase.pauseDownloads()
                } else {
                    resumeDownloadUseCase.stopDownloadService()
                }
                else -> {}
            }
        } catch (e: Exception) {
            // Failures of either use case are printed and swallowed, so a throw here does not end
            // the collect loop in observeWifiSetting.
            e.printStackTrace()
        }
    }
}
