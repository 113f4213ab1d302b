package app.norvator.tv.norvator.model.logged_device

import app.norvator.tv.norvator.model.tvapi.DeviceType

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Class represents information about one logged device.
 */
data class LoggedDevice(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String?,
    @SerializedName("type") val type: DeviceType,
    @SerializedName("lastactivity") var lastActivity: Long = -1L
): Serializable
