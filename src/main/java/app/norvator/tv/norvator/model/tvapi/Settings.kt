package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

/**
 * The user's settings as the TV API stores them (read and posted as JSON).
 */
data class Settings(
    @SerializedName("parentalControlEnabled") val parentalControlEnabled: Boolean,
    @SerializedName("valleNorAge") val valleNorAge: Int,
    @SerializedName("language") val languageCode: String? = null,
)
