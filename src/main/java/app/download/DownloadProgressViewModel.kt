/*
 * Narrows a shared map of download percentages, keyed by download id, to a single download and
 * re-emits that value as a flow of Int for the UI.
 */
package app.download

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.download2.MapFlowWrapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class DownloadProgressViewModel(
    downloadProgressEvent: MapFlowWrapper,
) : ViewModel() {
    private val _downloadingPercentage = MutableSharedFlow<Int>()
    val downloadingPercentage: Flow<Int> = _downloadingPercentage
    private var _downloadProgressEvent: Flow<Map<String, Int>> = downloadProgressEvent

    /**
     * Each call starts another collector that lives until the ViewModel is cleared; map updates
     * without this id emit nothing.
     */
    fun observeDownloadProgress(downloadId: String) {
        viewModelScope.launch {
            _downloadProgressEvent.collect {
                val percentage = it[downloadId]
                if (percentage != null) {
                    _downloadingPercentage.emit(percentage)
                }
            }
        }
    }
}
