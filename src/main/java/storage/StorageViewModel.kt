/*
 * Wraps NpvrManager calls in viewModelScope coroutines and exposes their results as LiveData.
 * removeRecordings deletes all recordings, signals completion, then calls loadRecordings so
 * existing recording observers get fresh data.
 */
package storage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import kotlinx.coroutines.launch
import app.components.NpvrManager

class StorageViewModel(private val pvrManager: NpvrManager) : ViewModel() {

    private val recordingsLiveData = MutableLiveData<NpvrRecordings>()

    private val removeRecordingsResultLiveData = MutableLiveData<Unit>()

    fun loadRecordings(): LiveData<NpvrRecordings> {
        viewModelScope.launch {
            pvrManager.invalidateRecordings()
            // A null fetch result posts nothing, so observers keep the previous value.
            pvrManager.fetchRecordings()?.let { recordingsLiveData.postValue(it) }
        }

        return recordingsLiveData
    }

    fun initForPage(pageId: String) {
        pvrManager.setPageId(pageId)
    }

    fun removeRecordings(): LiveData<Unit> {
        viewModelScope.launch {
            pvrManager.deleteAllRecordings()
            removeRecordingsResultLiveData.postValue(Unit)
            // The returned LiveData is ignored here because the reload posts into the
            // recordingsLiveData that is already observed.
            loadRecordings()
        }
        return removeRecordingsResultLiveData
    }
}
