package app.norvator.tv.norvator.model.recording

import com.google.gson.annotations.SerializedName

class PlaybackLimitInfo(
        @SerializedName("max")
        val playbackLimit: Int = -1,
        @SerializedName("n")
        val registeredPlaybacks: Int = -1,
        @SerializedName("removed")
        val removed: Boolean = false
) {
    /**
     * Evaluated on each read, so it follows the values Gson sets after construction. For example,
     * max 5 and n 2 give 3.
     */
    val remainingPlaybacks get() = playbackLimit - registeredPlaybacks

    /**
     * True when both limit values are known, or when removed is set.
     */
    val shouldShowPlaybackLimitDialog get() = (!removed && playbackLimit != -1 && registeredPlaybacks != -1) || removed
}
