/*
 * Base stop point that subclasses extend: creation time, duration and playback position, stored by
 * Gson under one-letter keys.
 */
package app.norvator.tv.norvator.model.stopmarker

import com.google.gson.annotations.SerializedName

open class StopMarker {
    @SerializedName("t")
    var creationDate = 0L
    @SerializedName("d")
    var duration = 0L
        private set
    @SerializedName("p")
    var position = -1L
    var idContent: String = ""
}
