/*
 * Maps local playback states onto player states; both paused variants map to PlayerState.PAUSED.
 */
package app.player3

import app.norvator.tv.norvator.model.tvapi.message_queue.query.PlayerState

enum class PlaybackState(val type: PlayerState) {
    IDLE(PlayerState.ENDED),
    PAUSED_BY_USER(PlayerState.PAUSED),
    PAUSED_BY_PLAYER(PlayerState.PAUSED),
    PLAYING(PlayerState.PLAYING)
}
