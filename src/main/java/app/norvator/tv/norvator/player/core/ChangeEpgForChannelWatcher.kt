package app.norvator.tv.norvator.player.core

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.getNow
import app.player.EpgListener
import app.tvapi2.PlayerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Follows the programme on a live channel: once the programme playing is over (or the app comes
 * back to the foreground), the channel's schedule is fetched and the programme on now is reported
 * to [context] as the new EPG item.
 */
class ChangeEpgForChannelWatcher(
    private val context: EpgListener,
    private val playerTransaction: PlayerRepository,
    private val processScope: CoroutineScope,
    private val isProcessResumed: Flow<Boolean>
) : DefaultLifecycleObserver {

    private var channel: ShortChannel? = null
    private var currentEpg: ShortEpg? = null
    private var refreshJob: Job? = null

    fun watch(channel: ShortChannel) {
        this.channel = channel
        currentEpg = channel.now as? ShortEpg
    }

    fun stopWatching() {
        channel = null
        currentEpg = null
        refreshJob?.cancel()
        refreshJob = null
    }

    /** Called on every playback tick: looks the programme up again once the current one has ended. */
    fun onProgress() {
        val watched = channel ?: return
        val hasEnded = currentEpg?.let { getNow() >= it.endTime } ?: true
        if (hasEnded && refreshJob?.isActive != true) refresh(watched)
    }

    /** The channel with its programme on now, or null when it can't be fetched. */
    suspend fun findChannel(channelId: String): ShortChannel? =
        playerTransaction.fetchShortAsset(channelId).getData() as? ShortChannel

    override fun onStart(owner: LifecycleOwner) {
        channel?.let { refresh(it) }
    }

    private fun refresh(watched: ShortChannel) {
        refreshJob?.cancel()
        refreshJob = processScope.launch {
            // Nothing is fetched while the app is in the background.
            isProcessResumed.first { it }
            val time = getNow()
            playerTransaction.fetchEpgSchedule(watched.id).getData()
                ?.firstOrNull { time >= it.startTime && time < it.endTime }
                ?.takeIf { it.id != currentEpg?.id }
                ?.let {
                    currentEpg = it
                    context.onEpgChanged(it)
                }
        }
    }
}
