/*
 * Describes one audio or text track parsed by Gson.
 */
package app.norvator.tv.norvator.model.tvapi

import com.google.gson.annotations.SerializedName

data class ShortMediaTrack(
        @SerializedName("id") val id: String,
        @SerializedName("language") val language: String,
        @SerializedName("type") val type: ShortMediaTrack.MediaTrackType) {

    /**
     * Gson matches JSON values to the constant names TEXT and AUDIO, not to the constructor
     * argument.
     */
    enum class MediaTrackType(type: String) {
        TEXT("TEXT"), AUDIO("AUDIO")
    }

}
