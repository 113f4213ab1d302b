package app.norvator.tv.norvator.model.channel

import com.google.gson.annotations.SerializedName

/**
 * A channel of the legacy backend. [flags] is a bit set (2: recordable, 256: adult,
 * 512: restartable, 2048: replayable); the subscribe* values are the user's offers for live,
 * restart and replay, and the *OnCommunityLevel values what the operator allows.
 */
data class Channel(
    @SerializedName("id") var id: String = "",
    @SerializedName("title") var title: String = "",
    @SerializedName("number") var number: Int = 0,
    @SerializedName("langStationId") var langStationId: Long = 0L,
    @SerializedName("flags") var flags: Long = 0L,
    @SerializedName("url") var url: String = "",
    @SerializedName("iconUrl") var iconUrl: String = "",
    @SerializedName("subscribeLive") var subscribeLive: Int = 0,
    @SerializedName("subscribeRestart") var subscribeRestart: Int = 0,
    @SerializedName("subscribeReplay") var subscribeReplay: Int = 0,
    @SerializedName("npvrOffer") var npvrOffer: Int = 0,
    @SerializedName("canUserPlayIt") var canUserPlayIt: Boolean = false,
    @SerializedName("hasStream") var hasStream: Boolean = false,
    @SerializedName("restartOnCommunityLevel") var restartOnCommunityLevel: Boolean = false,
    @SerializedName("replayOnCommunityLevel") var replayOnCommunityLevel: Boolean = false,
    @SerializedName("npvrOnCommunityLevel") var npvrOnCommunityLevel: Boolean = false,
    @SerializedName("watchers") var watchers: Int = 0
) {
    fun isRestartOnCommunityLevel(): Boolean = restartOnCommunityLevel

    fun isReplayOnCommunityLevel(): Boolean = replayOnCommunityLevel

    fun isNpvrOnCommunityLevel(): Boolean = npvrOnCommunityLevel
}

/** The most watched channels and when the list expires (epoch millis). */
data class CurrentMostWatchedChannels(val expires: Long) {
    val channels: MutableList<Channel> = mutableListOf()
}
