package app.norvator.tv.norvator.model.tvapi_login.device

import app.norvator.tv.norvator.model.tvapi.DeviceEntry

import java.io.Serializable

/**
 * The device limit was reached: the error label to show, this device's id and the devices the
 * user may remove to log in.
 */
data class RemoveDeviceModel(
    val label: String?,
    val currentDeviceId: String?,
    val devices: List<DeviceEntry>
) : Serializable
