package app.norvator.tv.norvator.stats.errors

import android.app.Application
import android.net.ConnectivityManager
import android.net.Network
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import app.base2.BackoffEvent
import app.di3.TranslationService
import app.download2.BooleanFlowWrapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

/** While the process is started, toasts a lost default network (API 24 callback) and a full download storage. */
class ErrorHandlerImpApi24(
    private val application: Application,
    backoffEvent: BackoffEvent,
    private val scope: CoroutineScope,
    private val translator: TranslationService,
    private val fullStorageEvent: BooleanFlowWrapper,
    private val connectivityManager: ConnectivityManager
) : ErrorHandler {

    private var fullStorageJob: Job? = null

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onLost(network: Network) {
            showError("sg.ui.error.internet.connection")
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        fullStorageJob = scope.launch {
            fullStorageEvent.filter { it }.collect { showError("sg.ui.download.storage_full") }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        connectivityManager.unregisterNetworkCallback(networkCallback)
        fullStorageJob?.cancel()
    }

    private fun showError(key: String) {
        scope.launch(Dispatchers.Main) {
            Toast.makeText(application, translator.translate(key), Toast.LENGTH_LONG).show()
        }
    }
}
