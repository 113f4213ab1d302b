package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * The kind of an asset; [type] is the name the TV API uses for it.
 */
enum class AssetType(val type: String) {
    @SerializedName("EPG") EPG("EPG"),
    @SerializedName("Channel") CHANNEL("Channel"),
    @SerializedName("VOD") VOD("VOD"),
    @SerializedName("Catchup") CATCHUP("Catchup"),
    @SerializedName("PVR") PVR("PVR"),
    @SerializedName("EPGSeries") EPG_SERIES("EPGSeries"),
    @SerializedName("VODSeries") VOD_SERIES("VODSeries"),
    @SerializedName("PVRSeries") PVR_SERIES("PVRSeries"),
    @SerializedName("Nav") NAV("Nav"),

    /** Not sent by the TV API: the type of assets that stand in for others (invalid, placeholder). */
    UNKNOWN("Unknown"),
}
