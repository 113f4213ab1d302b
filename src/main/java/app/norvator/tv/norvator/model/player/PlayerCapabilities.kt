/*
 * Player capabilities mapped by Gson: supported media types, DRM systems and a telroFen flag.
 */
package app.norvator.tv.norvator.model.player

import com.google.gson.annotations.SerializedName

data class PlayerCapabilities(
    @SerializedName("mediaTypes") val mediaTypes: List<String>,
    @SerializedName("drmSystems") val drmSystems: List<String>,
    @SerializedName("telroFen") val telroFen: Boolean
)
