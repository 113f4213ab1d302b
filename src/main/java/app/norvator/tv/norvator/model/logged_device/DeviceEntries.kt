package app.norvator.tv.norvator.model.logged_device

import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.formatTvApiDate

/**
 * The devices of a "too many devices" login answer as device entries, each removable. A
 * lastActivity of -1 (unknown) gives none.
 */
fun getDeviceEntries(devices: List<LoggedDevice>?): List<DeviceEntry> = devices.orEmpty().map {
    DeviceEntry(
        id = it.id,
        name = it.name,
        deviceType = it.type,
        lastActivity = it.lastActivity.takeIf { time -> time >= 0 }?.let(::formatTvApiDate),
        removable = true,
    )
}
