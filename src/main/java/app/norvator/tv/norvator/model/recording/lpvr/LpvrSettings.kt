/*
 * Holds recorder settings read from JSON; fields missing from the reply keep their defaults, so
 * the storage space values stay at -1 and the strings stay empty.
 */
package app.norvator.tv.norvator.model.recording.lpvr

import com.google.gson.annotations.SerializedName

class LpvrSettings {
    @SerializedName("supportsRecurringRecordings")
    var supportsRecurringRecordings: Boolean = false
    @SerializedName("storageStateType")
    var storageStateType: String = ""
    @SerializedName("storageLabel")
    var storageLabel: String = ""
    @SerializedName("storageTotalSpace")
    var storageTotalSpace: Long = -1L
    @SerializedName("storageFreeSpace")
    var storageFreeSpace: Long = -1L
}
