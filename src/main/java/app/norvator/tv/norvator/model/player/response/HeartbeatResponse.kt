package app.norvator.tv.norvator.model.player.response

/** The token for the next heartbeat and the seconds after which to send it. */
data class HeartbeatResponse(
    val heartbeatToken: String,
    val nextAfter: Int
)
