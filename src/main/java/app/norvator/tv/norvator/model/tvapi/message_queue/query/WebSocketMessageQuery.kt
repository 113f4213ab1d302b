package app.norvator.tv.norvator.model.tvapi.message_queue.query

import com.google.gson.annotations.SerializedName

/**
 * A message of the message queue, in either direction. response is the time the app answered a
 * query; retryAttemptCount counts retransmissions of a buffered message and is not sent.
 */
data class WebSocketMessageQuery(
    val type: MessageType?,
    val data: MessageDataQuery,
    val timestamp: String? = null,
    val response: String? = null,
    @Transient val retryAttemptCount: Int = 0
)

enum class MessageType {
    @SerializedName("error") ERROR,
    @SerializedName("qos") QOS,
    @SerializedName("event") EVENT,
    @SerializedName("notify") NOTIFY,
    @SerializedName("query") QUERY
}

/**
 * The message's payload. Errors fill message, severity, stacktrace, clientCode, key and context;
 * answers to a query fill success, choice and failReason.
 */
data class MessageDataQuery(
    val name: DataName? = null,
    val params: Params? = null,
    val message: String? = null,
    val severity: String? = null,
    val stacktrace: String? = null,
    val clientCode: String? = null,
    val key: String? = null,
    val context: String? = null,
    val success: Boolean? = null,
    val choice: String? = null,
    val failReason: String? = null
)

enum class DataName {
    @SerializedName("ping") PING,
    @SerializedName("play") EVENT_PLAY,
    @SerializedName("pause") EVENT_PAUSE,
    @SerializedName("end") EVENT_END,
    @SerializedName("osd") OSD
}

/**
 * Parameters of a message: playback statistics of the QoS and event messages, the assets of a
 * notification, or the label, timeout (seconds) and choices of an OSD query.
 */
data class Params(
    val sessionInit: Long? = null,
    val stats: String? = null,
    val assetType: String? = null,
    val currentPlaybackTime: Int? = null,
    val eventState: PlayerState? = null,
    val mediaType: String? = null,
    val assetId: String? = null,
    val assetTitle: String? = null,
    val endTime: Long? = null,
    val source: NotifySource? = null,
    val assets: List<Asset>? = null,
    val label: String? = null,
    val timeout: Int? = null,
    val choices: List<Choice>? = null
) {
    /** An option of an OSD query: its label, and the value sent back when it is chosen. */
    data class Choice(val label: String, val value: String)

    data class Asset(val id: String)
}

/** The asset being played, as the player reports it. */
data class MSQAssetParams(
    val assetId: String?,
    val assetTitle: String?,
    val assetStatsBlob: String?
)

enum class PlayerState {
    @SerializedName("idle") IDLE,
    @SerializedName("loading") LOADING,
    @SerializedName("started") STARTED,
    @SerializedName("playing") PLAYING,
    @SerializedName("paused") PAUSED,
    @SerializedName("ended") ENDED
}

/** What changed, in a notification. */
enum class NotifySource {
    @SerializedName("bouquet") BOUQUET,
    @SerializedName("profile") PROFILE,
    @SerializedName("entitlements") ENTITLEMENTS,
    @SerializedName("reminders") REMINDERS,
    @SerializedName("recordings") RECORDINGS,
    @SerializedName("markers") MARKERS
}

/** Where an error happened; type is the name sent in the error message. */
enum class MessageQueryContext(val type: String) {
    API("api"),
    PLAYER("player"),
    SYSTEM("system")
}

/** Severity of an error; value is the name sent in the error message. */
enum class ErrorLevel(val value: String) {
    INFO("info"),
    WARNING("warning"),
    ERROR("error"),
    FATAL("fatal")
}
