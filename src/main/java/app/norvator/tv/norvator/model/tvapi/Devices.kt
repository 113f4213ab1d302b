package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A device logged in to the account. lastActivity is a TV API date.
 */
data class DeviceEntry(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String?,
    @SerializedName("type") val deviceType: DeviceType?,
    @SerializedName("lastActivity") val lastActivity: String?,
    @SerializedName("removable") val removable: Boolean,
) : Serializable

/**
 * The account's devices and the id of this one.
 */
data class DeviceList(
    @SerializedName("devices") val devices: List<DeviceEntry>,
    @SerializedName("currentDeviceId") val currentDeviceId: String,
) : Serializable

/**
 * Asks the TV API to remove (log out) the devices with these ids.
 */
data class DeviceUpdateRequest(
    @SerializedName("remove") val remove: List<String>,
)

/**
 * The kinds of device the TV API names; Gson reads the constant names.
 */
enum class DeviceType {
    AndroidPhone,
    AndroidTablet,
    iPhone,
    iPad,
    STB,
    CTV,
}

/**
 * The profile of this device: the UI structure it shows.
 */
data class DeviceProfile(
    val ui: UiStructure,
)
