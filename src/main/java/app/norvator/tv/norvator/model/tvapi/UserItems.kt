package app.norvator.tv.norvator.model.tvapi

import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import com.google.gson.annotations.SerializedName

/**
 * A scheduled recording: the channel and its start and end (millis).
 */
data class ShortRecording(
    val id: String,
    val channelId: String?,
    val start: Long,
    val end: Long,
)

/**
 * The TV API's answer to a record request.
 */
data class ShortRecordingResponse(
    @SerializedName("id") val id: String,
    @SerializedName("channelId") val channelId: String?,
    @SerializedName("start") val start: String?,
    @SerializedName("end") val end: String?,
)

/**
 * A reminder set on an asset.
 */
data class ShortReminder(
    @SerializedName("id") val id: String,
)

/**
 * A bookmarked asset.
 */
data class ShortBookmark(
    val id: String,
)

/**
 * The stop marker of a TV API asset, kept until it is sent.
 */
data class TvApiStopMarker(
    val assetId: String,
    val stopMarker: ShortStopMarker,
)
