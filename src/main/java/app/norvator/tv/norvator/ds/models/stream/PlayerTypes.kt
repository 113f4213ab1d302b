package app.norvator.tv.norvator.ds.models.stream

/**
 * Where playback runs: on this device's ExoPlayer or on a Chromecast.
 */
enum class PlayerTypes {
    EXO2,
    CHROMECAST
}
