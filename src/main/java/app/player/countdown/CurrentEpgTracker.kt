/*
 * Keeps track of which EPG programme matches the current playback position. setInitialEpg seeds
 * the current programme, and it is kept only if it is a ShortEpg. After that, updatePosition turns
 * the player position into a point in time. When that time falls outside the current programme, it
 * fetches the channel schedule in the scope and reports the matching programme. currentEpg is
 * shared with the launched coroutine, and clearEpg stops all tracking.
 */
package app.player.countdown

import app.player.EpgListener
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.getNow
import app.tvapi2.PlayerRepository
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CurrentEpgTracker(
    private val callback: EpgListener,
    private val playerTransaction: PlayerRepository,
    private val scope: CoroutineScope
) {

    private var currentEpg: ShortEpg? = null

    private var initialStartTime: Long = 0

    fun clearEpg() {
        if (currentEpg != null) {
            currentEpg = null
        }
    }

    fun setInitialEpg(initialEpg: ShortAsset) {
        // Any other asset type leaves currentEpg null, which turns updatePosition into a no-op.
        currentEpg = initialEpg as? ShortEpg
        initialStartTime = currentEpg?.startTime ?: 0
    }

    fun updatePosition(duration: Long, position: Long) {
        currentEpg?.let { epg ->
            val epgPosition = getNow() - (duration - position)
            if (!isEpgAt(epg, epgPosition)) {
                scope.launch {
                    findEpg(epgPosition)?.let {
                        // Comparing ids avoids repeated callbacks when overlapping fetches return
                        // the same programme.
                        if (it.id != currentEpg?.id) {
                            callback.onEpgChanged(it, true)
                            currentEpg = it
                        }
                    }
                }

            }
        }
    }

    private fun isEpgAt(epg: ShortEpg, time: Long): Boolean {
        // A programme still counts as current for 60 seconds past either edge, which keeps small
        // drift from triggering fetches.
        return (time < epg.endTime + HYSTERESIS && epg.startTime - HYSTERESIS <= time)
    }

    private suspend fun findEpg(time: Long): ShortEpg? {
        // Returns null when there is no channel id or no programme spans the time; the end bound
        // is exclusive.
        currentEpg?.channelId?.let { channelId ->
            playerTransaction.fetchEpgSchedule(channelId).getData()?.forEach {
                if (it.startTime <= time && time < it.endTime) {
                    return it
                }
            }
        }

        return null
    }

    companion object {
        // Tolerance applied around the programme's start and end times
        private val HYSTERESIS = TimeUnit.SECONDS.toMillis(60)
    }
}
