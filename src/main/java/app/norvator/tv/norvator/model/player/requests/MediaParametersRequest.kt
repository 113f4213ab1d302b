package app.norvator.tv.norvator.model.player.requests

import app.norvator.tv.norvator.model.player.PlayerInfo

/** The body of a play, trailer or download request. */
data class MediaParametersRequest(
    val player: PlayerInfo,
    val connectionType: String
)
