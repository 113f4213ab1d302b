package app.di.providers

import app.norvator.tv.norvator.model.player.AssetMediaUrl
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.TimeUnit

/**
 * Seeks 30 seconds back from the live edge once per live session, on the first timeline change
 * where the seek workaround applies to the current media URL.
 */
class LiveOffsetSeekListener(private val player: ExoPlayer, private val mediaUrl: StateFlow<AssetMediaUrl?>) : Player.Listener {
    /**
     * Set after a seek and cleared only when the live offset becomes unset, so the seek happens at
     * most once per live session.
     */
    private var seekMade = false

    // The workaround is disabled for every stream.
    private fun AssetMediaUrl?.shouldApplySeekWorkaround(): Boolean = false

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        // TIME_UNSET means the player has no live offset, so a later live stream starts a new
        // session.
        if (player.currentLiveOffset == C.TIME_UNSET) {
            seekMade = false
            return
        }
        if (!seekMade && player.currentLiveOffset >= 0) {
            if (mediaUrl.value.shouldApplySeekWorkaround()) {
                seekMade = true
                // Example: a duration of 600000 ms seeks to 570000 ms.
                player.seekTo(player.duration - OFFSET)
            }
        }
    }

    companion object {
        private val OFFSET = TimeUnit.SECONDS.toMillis(30)
    }
}
