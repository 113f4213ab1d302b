package app.norvator.tv.norvator.model.player

/** The heartbeat action; [state] is the query value. */
enum class PlayerStates(val state: String) {
    START("start"),
    PLAYING("playing"),
    END("end")
}
