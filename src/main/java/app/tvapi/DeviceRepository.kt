/*
 * Declares suspending operations to list the account's devices, read the current device id, and
 * log out or remove a device by entry or id.
 */
package app.tvapi

import app.norvator.tv.norvator.model.tvapi.DeviceEntry
import app.norvator.tv.norvator.model.tvapi.Result

interface DeviceRepository {

    suspend fun fetchDevices(): Result<List<DeviceEntry>>

    suspend fun fetchCurrentDeviceId(): Result<String?>

    suspend fun removeDevice(device: DeviceEntry): List<DeviceEntry>

    suspend fun logoutDevice(device: String): Result<Any?>

    suspend fun removeDeviceById(device: String): List<DeviceEntry>

}
