package app.norvator.tv.norvator.model.player

/** How playback was started; passed as the "starting_point" extra. */
enum class PlayerStartingPoint {
    AUTOSTART,
    MANUAL,
    TRAILER,
    PROGRAM_END
}
