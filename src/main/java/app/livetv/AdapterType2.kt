package app.livetv

/**
 * Layout mode for asset rows. It decides width, height and input handling in AdapterType.kt.
 */
enum class AdapterType2 {
    GRID,
    LINEAR_PLAYER,
    LINEAR_LIVE_TV
}
