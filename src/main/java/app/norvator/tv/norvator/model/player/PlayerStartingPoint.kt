package app.norvator.tv.norvator.model.player

/** How playback was started; passed as the "starting_point" extra. [type] is the analytics value. */
enum class PlayerStartingPoint(val type: String) {
    AUTOSTART("autostart"),
    MANUAL("manual"),
    TRAILER("trailer"),
    PROGRAM_END("program_end")
}
