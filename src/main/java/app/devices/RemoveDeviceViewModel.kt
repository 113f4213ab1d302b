/*
 * Sorts the devices of a RemoveDeviceModel by last activity and publishes them to the screen,
 * while translation calls are passed through to the injected TranslationService.
 */
package app.devices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di3.TranslationService
import app.norvator.tv.norvator.ds.models.logged_device.ULoggedDevice
import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi_login.device.RemoveDeviceModel
import java.util.Collections
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

class RemoveDeviceViewModel(
    dispatcher: CoroutineDispatcher,
    translator: TranslationService
) : ViewModel(),
    TranslationService by translator {

    /**
     * A replay of one means a collector that subscribes after the emit still gets the latest list.
     */
    private val _devices = MutableSharedFlow<List<DeviceEntry>>(1)
    val devices: Flow<List<DeviceEntry>> = _devices

    private val dispatcher = dispatcher

    fun refreshDevices(model: RemoveDeviceModel) {
        viewModelScope.launch(dispatcher) {
            // The sort runs in place, so the model's own list is reordered, not a copy.
            model.devices.apply { Collections.sort(this, ULoggedDevice.sortByLastActivity) }.let {
                _devices.emit(it)
            }
        }
    }
}
