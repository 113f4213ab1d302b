package app.player.countdown

/**
 * Player name and version match the user agent built by MediaSourceFactory.getUserAgent.
 */
object StreamConfig {
    /** Returns the list of supported DRM schemes */
    fun getSupportedDrmSchemes() = listOf("Widevine")

    /** Returns the list of supported stream formats */
    fun getSupportedFormats() = listOf("DASH")

    /** Returns the player name */
    fun getPlayerName() = "ExoPlayerLib"

    /** Returns the player version */
    fun getPlayerVersion() = "2.19.0"
}
