/*
 * Gson-serialisable description of a media track: its id, optional language and language code, its
 * kind, and optionally the ExoPlayer track group behind it.
 */
package app.player.tracks

import com.google.android.exoplayer2.Tracks
import com.google.gson.annotations.SerializedName

data class ShortMediaTrack(
    @SerializedName("id")
    val id: String,

    @SerializedName("language")
    val language: String?,

    @SerializedName("languageCode")
    val languageCode: String?,

    @SerializedName("type")
    val type: MediaTrackType,

    @SerializedName("track")
    val track: Tracks.Group?,
) {
    /**
     * Each constant's type string equals its own name.
     */
    enum class MediaTrackType(val type: String) {
        TEXT("TEXT"), AUDIO("AUDIO"), INIT("INIT")
    }
}
