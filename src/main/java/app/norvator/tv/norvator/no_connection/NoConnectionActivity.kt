package app.norvator.tv.norvator.no_connection

import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import app.base2.ComponentNavigator
import app.connection.ConnectionViewModel
import app.norvator.tv.norvator.ds.network.NetworkReceiver
import app.ui.ViewModelFactoryProvider
import nl.wellaria.vlaanderen.R

/**
 * Shown while the device has no connection: the message, and the downloads that can be watched
 * offline when download-to-go is on. When the connection comes back the app starts again.
 */
class NoConnectionActivity : AppCompatActivity() {

    private val viewModel: ConnectionViewModel by viewModels { ViewModelFactoryProvider() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_connection)
        findViewById<TextView>(R.id.no_connection_message)!!.text = viewModel.noConnectionMessage

        if (viewModel.isDownloadToGo && savedInstanceState == null) {
            with(ComponentNavigator) { supportFragmentManager.showDownloads(viewModel.offlineLabel) }
        }

        viewModel.registerNetworkCallback(object : NetworkReceiver.NetworkCallback {
            override fun onConnectionChanged(isConnected: Boolean) {
                if (isConnected) restartApp()
            }
        }, lifecycle)
    }

    private fun restartApp() {
        packageManager.getLaunchIntentForPackage(packageName)?.let { startActivity(it) }
        finish()
    }
}
