/*
 * Marks a span of a stream by start and end cue points, mapped by Gson.
 */
package app.norvator.tv.norvator.model.player

import app.norvator.tv.norvator.model.tvapi.response.CuePoint

import com.google.gson.annotations.SerializedName

data class StreamInterval(
    @SerializedName("start") val start: CuePoint,
    @SerializedName("end") val end: CuePoint
)
