package app.norvator.tv.norvator.ds.models.logged_device

import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.timeInMillis

object ULoggedDevice {

    /** The most recently active device first; a device without a last activity comes last. */
    @JvmStatic
    val sortByLastActivity: Comparator<DeviceEntry> =
        compareByDescending { device: DeviceEntry -> device.lastActivity?.let(::timeInMillis) ?: 0L }
}
