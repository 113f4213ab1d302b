/*
 * Names the player, its version and capabilities, sent inside MediaParametersRequest bodies.
 */
package app.norvator.tv.norvator.model.player

data class PlayerInfo(
    val playerName: String,
    val playerVersion: String,
    val capabilities: PlayerCapabilities
)
