/*
 * Supplies the connection screen's translated texts and download flag, and passes network callback
 * registration on to the receiver. The getters hold no state of their own: each one asks the
 * translator or the feature config again on every access.
 */
package app.connection

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import app.config.FeatureConfig
import app.di3.TranslationService
import app.norvator.tv.norvator.ds.network.NetworkReceiver

class ConnectionViewModel(
    private val translator: TranslationService,
    private val networkReceiver: NetworkReceiver,
    private val featureConfig: FeatureConfig
) : ViewModel() {
    /**
     * Only this label has a fallback. When the translation returns null, the fixed English
     * constant is used, so this value is never null, while the two labels below may be.
     */
    val noConnectionMessage: String
        get() = translator.translateFormatted("sg.ui.error.internet.connection") ?: NO_CONNECTION_TITLE_FALLBACK
    val downloadLabel: String?
        get() = translator.translateFormatted("sg.ui.nav.btn.download")
    val offlineLabel: String?
        get() = translator.translateFormatted("sg.ui.download.offline")

    val isDownloadToGo get() = featureConfig.isDownloadToGoEnabled
    /**
     * Hands the lifecycle to the receiver together with the callback, so any tie between the
     * callback and that lifecycle is handled by the receiver.
     */
    fun registerNetworkCallback(callback: NetworkReceiver.NetworkCallback, lifecycle: Lifecycle) {
        networkReceiver.registerCallback(callback, lifecycle)
    }

    companion object {
        private const val NO_CONNECTION_TITLE_FALLBACK = "No internet connection available"
    }
}
