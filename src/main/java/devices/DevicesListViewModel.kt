/*
 * Holds the device list and a busy flag as LiveData for the devices screen. Loading starts on
 * construction, and removal reuses the same path. Each repository call runs in viewModelScope, and
 * its result goes through applyDevices, which sorts the list, publishes it and clears the busy
 * flag.
 */
package devices

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.ds.models.logged_device.ULoggedDevice
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.data
import io.reactivex.disposables.CompositeDisposable
import app.ui.AppComponentHolder
import java.util.Collections
import kotlinx.coroutines.launch
import app.prefs2.UserPreferences
import app.tvapi.DeviceRepository
import app.actions.AnalyticsTracker

class DevicesListViewModel(private val devicesListTransaction: DeviceRepository,
                           private val sharedPrefs: UserPreferences
) : ViewModel() {

    private val _progress = MutableLiveData<Boolean>()
    val progress: LiveData<Boolean> = _progress

    private val _model = MutableLiveData<List<DeviceEntry>>()
    val model: LiveData<List<DeviceEntry>> = _model

    private val compositeDisposable = CompositeDisposable()

    init {
        loadDevices()
    }

    private val deviceApi: AnalyticsTracker
        get() = AppComponentHolder.getApiComponent()

    private fun loadDevices() {
        _progress.postValue(true)
        viewModelScope.launch {
            // A reply without data shows as an empty list instead of leaving the busy flag set.
            applyDevices(devicesListTransaction.fetchDevices().data ?: emptyList())
        }
    }

    private fun applyDevices(results: List<DeviceEntry>) {
        // Sorts the given list in place, so the caller's list is reordered before it is posted.
        Collections.sort(results, ULoggedDevice.sortByLastActivity)
        _model.postValue(results)
        _progress.postValue(false)
    }

    fun removeDevice(device: DeviceEntry) {
        _progress.postValue(true)
        deviceApi.trackTrialStarted()
        val currentDevice = sharedPrefs.getDeviceEntry();
        // If the removed entry is the one stored as this device, the stored entry is cleared
        // before the server call is made.
        if (currentDevice?.id == device.id ) {
            sharedPrefs.setDeviceEntry(null)
        }
        viewModelScope.launch {
            applyDevices(devicesListTransaction.removeDevice(device))
        }
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.clear()
    }
}
