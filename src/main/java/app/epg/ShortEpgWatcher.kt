package app.epg

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.StreamType
import app.norvator.tv.norvator.model.tvapi.currentRange
import app.norvator.tv.norvator.model.tvapi.getNowInTvApi
import app.norvator.tv.norvator.model.tvapi.getTimeRangeForLiveTvMillis
import app.norvator.tv.norvator.msq.MsqEPGController
import app.ui.BooleanFlowDelegate
import app.base2.AppStateEvent
import app.cast.CastState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class ShortEpgWatcher(
    private val epgController: MsqEPGController,
    private val scope: CoroutineScope,
    private val isProcessResumed: BooleanFlowDelegate,
    private val appStateEvent: AppStateEvent,
    private val castState: LiveData<CastState>
) {
    private val source = ArrayList<BouquetChannelModel>()
    private val watchedAssets = ArrayList<CastAsset>()

    private var watchJob: Job? = null
    private var nextTimeRangeJob: Job? = null
    private var appStateJob: Job? = null

    private var updateScheduled = false

    private var isInTheBackground = false

    //the currently played asset when it is played in restart mode
    private var restartedAsset: CastAsset? = null

    var onWatchedPairsUpdated: (ArrayList<CastAsset>) -> Unit = {}

    init {
        observeCastState()
        collectAppStateEvents()
    }

    private val filterOutPlayedChannel: (CastAsset) -> Boolean = {
        it.channel?.id != restartedAsset?.channel?.id
    }

    private fun collectAppStateEvents() {
        scope.launch {
            appStateEvent.collect {
                onAppStateChanged(it)
            }
        }
    }

    private fun onAppStateChanged(inBackground: Boolean) {
        appStateJob?.cancel()
        appStateJob = scope.launch {
            when {
                // Pausing happens at once, but resuming waits 3 seconds and only while casting in
                // the foreground.
                inBackground || castState.value != CastState.STATE_CASTING -> {
                    isInTheBackground = inBackground
                    pauseWatching()
                }
                else -> {
                    delay(3_000)
                    // Set only after the delay, so startWatchJob still sees the previous
                    // background state until then.
                    isInTheBackground = inBackground
                    resumeWatching()
                }
            }
        }
    }

    private fun observeCastState() {
        castState
            .asFlow()
            .combine(isProcessResumed) { castState, isResumed ->
                castState == CastState.STATE_CASTING && isResumed
            }
            .onEach {
                when {
                    //do not resume watching while the app is in the background
                    it -> resumeWatching()
                    else -> pauseWatching()
                }
            }
            .launchIn(scope)
    }

    /**
     * waits for the given delay, updates the current programs of the given assets and starts watching again
     */
    private suspend fun updateAfterDelay(assets: List<CastAsset>, _delay: Long, offset: Long) {
        delay(_delay)
        resolveCurrentPrograms(assets, offset).takeIf { it.isNotEmpty() }?.let {
            updateAssets(it)
        }
        // Watching starts again after each update, so the watcher keeps waiting for the next
        // program end until its job is cancelled.
        startWatchJob()
    }

    /**
     * sets the channels to watch for program switch.
     */
    fun setWatchedChannels(source: List<BouquetChannelModel>, channelsWithPrograms: ArrayList<CastAsset>) {
        watchedAssets.clear()
        // Assets without a channel are dropped, and the playlist parameter is not kept.
        watchedAssets.addAll(channelsWithPrograms.mapNotNull { it.channel?.let { c -> CastAsset(it.asset, c, it.streamType, null) } })

        this.source.clear()
        this.source.addAll(source)
    }

    private fun startWatchJob() {
        // No watch job is started while the app is in the background.
        if (isInTheBackground) return
        // The previous job is cancelled so only one watch loop runs at a time.
        watchJob?.cancel()
        watchJob = scope.launch(Dispatchers.IO) {
            try {
                startWatching()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun isWatchJobActive() = watchJob?.isActive == true

    private suspend fun startWatching() {
        Log.d("ShortEpgWatcher", "Start Watching")

        val now = getNowInTvApi()

        // The restarted channel is skipped here because its program end does not follow the live
        // schedule.
        val allChannelsWithPrograms = copyWatchedAssets()
            .filter(filterOutPlayedChannel)
            .filter { it.asset is PastAsset }

        //find the program that ends the earliest
        val temp = allChannelsWithPrograms
            .groupBy { (it.asset as? PastAsset)?.endTime ?: Long.MAX_VALUE }
            .toSortedMap()
            .takeIf { it.isNotEmpty() } ?: return

        //find the programs that are currently ending
        val earliestEnding = assetsEndingBy(temp, now).takeIf { it.isNotEmpty() }

        // When some programs have already ended by now, they are updated at once; otherwise the
        // group with the smallest end time is waited for.
        val assetsToUpdate = earliestEnding ?: temp[temp.firstKey()] ?: return
        // Example: earliest end time 1_000_000 and now 999_400 gives a delay of 600 ms; an asset
        // already ended gives 0.
        val delay = when (earliestEnding) {
            null -> temp.firstKey() - now
            else -> 0L
        }

        assetsToUpdate.mapNotNull { it.channel }.logEarliestEnding(delay)

        updateAfterDelay(assetsToUpdate, delay, 0)
    }

    private fun List<ShortChannel>.logEarliestEnding(endsIn: Long) {
        val text = mapNotNull { it.title }
        Log.d("ShortEpgWatcher", "Earliest ending program: ${text.joinToString()} in ${TimeUnit.MILLISECONDS.toSeconds(endsIn)} seconds.")
    }

    private suspend fun updateAssets(updatedAssets: List<CastAsset>) {
        try {
            storeWatchedAssets(updatedAssets)
            notifyCastView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * checks the current watched assets and updates them accordingly
     */
    private fun storeWatchedAssets(updatedAssets: List<CastAsset>) {
        // The lock is the companion constant, so all instances of this class share it.
        synchronized(WATCHER) {
            val copy = copyWatchedAssets()
            val mutableIncoming = ArrayList(updatedAssets)
            val modified = copy.map { current ->
                val newAsset = mutableIncoming.find { newAsset -> newAsset.channel?.id == current.channel?.id }
                if (newAsset != null) {
                    // The incoming asset replaces the one on the same channel; channels without a
                    // replacement keep their current asset.
                    CastAsset(newAsset.asset, newAsset.channel, newAsset.streamType, null)
                } else {
                    current
                }
            }
            watchedAssets.clear()
            watchedAssets.addAll(modified)
            scheduleNextTimeRangeUpdate()
        }
    }

    /**
     * notifies the Cast view of the updated watched assets
     */
    private suspend fun notifyCastView() = withContext(Dispatchers.Main) {
        Log.d("ShortEpgWatcher", "Update CastView")
        // A copy of the list is passed, not the live list.
        onWatchedPairsUpdated(synchronized(WATCHER) { copyWatchedAssets() })
    }

    private fun copyWatchedAssets() = ArrayList(watchedAssets)

    //schedules a refresh of the channels whose programs are outside of the current time range
    private fun scheduleNextTimeRangeUpdate() {

        //find all channels whose programs are not in the range and add them to the LIST
        val outdatedChannels = source.filterTo(ArrayList()) {
            val currentPrograms = currentRange(it.programs).orEmpty()
            currentPrograms.isEmpty()
        }

        // With nothing outdated the pending job is cancelled, so the check below no longer returns
        // early.
        if (outdatedChannels.isEmpty()) {
            nextTimeRangeJob?.cancel()
        }

        // Returns while a scheduled job is still active; a missing, finished or cancelled job
        // falls through and a new one is scheduled.
        if (nextTimeRangeJob?.isActive == true) {
            return
        }

        // Waits until the end of the current live time range before fetching.
        val nextTimeRange = getTimeRangeForLiveTvMillis().last - getNowInTvApi()

        nextTimeRangeJob = scope.launch(Dispatchers.IO) {
            delay(nextTimeRange)
            val updated = fetchCurrentPrograms(outdatedChannels, copyWatchedAssets())
            updateAssets(updated)
        }
    }

    /**
     * whether a channel may be updated: always when the restarted asset itself has ended, otherwise only when it is not the restarted channel
     */
    private fun isNotRestartedChannel(isRestarted: Boolean, channelId: String?) = isRestarted || channelId != restartedAsset?.channel?.id

    /**
     * whether the first of the assets is the restarted asset on the restarted channel
     */
    private fun isRestartedAsset(assets: List<CastAsset>): Boolean {
        if (assets.isEmpty()) {
            return false
        }
        val equalAsset = assets.first().asset.id == restartedAsset?.asset?.id
        val equalChannel = assets.first().channel?.id == restartedAsset?.channel?.id
        return equalAsset && equalChannel
    }

    /**
     * resolves the current or upcoming programs of the given assets from the source list and fetches the outdated channels of the source list
     */
    private fun resolveCurrentPrograms(assets: List<CastAsset>, timeOffset: Long): List<CastAsset> {
        // The restarted asset counts only when it is the single asset passed in.
        val isRestartedAsset = assets.size == 1 && isRestartedAsset(assets)

        // When the restarted asset itself ended, its channel is included; otherwise the restarted
        // channel is left out.
        val restartedPrograms = assets.filter { isNotRestartedChannel(isRestartedAsset, it.channel?.id) }
            .mapNotNull {
                //the program to be replaced
                val from = source.firstOrNull { d -> d.channelAsset.id == it.channel?.id }

                //the new replacement
                val to = from?.getCurrentOrUpcomingProgram(timeOffset)

                var result: CastAsset? = null
                if (to != null) {
                    result = CastAsset(to, it.channel, it.streamType, null)
                }
                result
            }
            .toMutableList()

        val outdatedPrograms = source.filter { isNotRestartedChannel(isRestartedAsset, it.channelAsset.id) }.filter { model ->
            //programs of the channel have programs that no longer cover the current time range
            val currentPrograms = currentRange(model.programs).orEmpty()
            if (currentPrograms.isNotEmpty() && model.getCurrentOrUpcomingProgram(timeOffset) == null) {
                true
                //programs do not cover the whole range
            } else currentRange(model.programs) == null
        }.toList()

        // Blocks the calling thread until the programs are loaded.
        return runBlocking {
            // The fetch is skipped only when nothing is outdated and some replacements were found.
            if (outdatedPrograms.isEmpty() && restartedPrograms.isNotEmpty()) {
                restartedPrograms
            } else {
                fetchCurrentPrograms(outdatedPrograms, copyWatchedAssets()) + restartedPrograms
            }
        }
    }

    /**
     * Returns the assets that have endTime <= time
     */
    private fun assetsEndingBy(castAssets: Map<Long, List<CastAsset>>, time: Long): List<CastAsset> {
        // Collects every group whose end time is at or before the given time, so several overdue
        // programs are updated in one pass.
        return castAssets.keys.filter { it <= time }.mapNotNull { castAssets[it] }.flatten()
    }

    private suspend fun fetchCurrentPrograms(
        outdatedChannels: List<BouquetChannelModel>,
        watchedChannels: List<CastAsset> = ArrayList(),
        offset: Long = 0
    ): List<CastAsset> {
        val fromApi = epgController.loadPrograms(outdatedChannels)
        return fromApi.mapNotNull { to ->
            watchedChannels.find { from -> from.channel?.id == to.channelAsset.id }?.let { watchedChannel ->
                to.getCurrentlyPlayingProgram(offset)?.let {
                    CastAsset(it, watchedChannel.channel, watchedChannel.streamType, null)
                }
            }
        }
    }

    fun scheduleRestartUpdate(millisLeft: Long) {
        val restartedChannel = restartedAsset
        // Runs once per played channel; updateScheduled is reset in onChannelPlayed.
        if (restartedChannel != null && millisLeft <= 0L && !updateScheduled) {
            updateScheduled = true
            Log.d("ShortEpgWatcher", "scheduling update for currently playing ${restartedChannel.asset.title}")
            scope.launch(Dispatchers.IO) { updateAfterDelay(listOf(restartedChannel), 0, 0) }
        }
    }

    /**
     * pauses the watching tasks, when the app is in the background or not casting
     */
    fun pauseWatching() {
        // Nothing to pause before any channels were set.
        if (watchedAssets.isEmpty() && source.isEmpty()) {
            return
        }

        Log.d("ShortEpgWatcher", "Pause watching")
        nextTimeRangeJob?.cancel()
        watchJob?.cancel()
    }

    /**
     * when resuming the process (for example coming from the background)
     */
    private fun resumeWatching() {
        // Avoids a second watch loop, and does nothing before channels were set.
        if (isWatchJobActive() || source.isEmpty()) {
            return
        }

        Log.d("ShortEpgWatcher", "Resume watching")
        startWatchJob()
    }

    /**
     * when a channel is played, we need to take into account its playing assets and start waiting for its ending time
     */
    fun onChannelPlayed(asset: CastAsset) {
        resumeWatching()

        updateScheduled = false

        val channel = asset.channel ?: return
        val epg = asset.asset

        val isLiveTv = asset.streamType == StreamType.LIVE_TV

        // Read before restartedAsset is reassigned below, so it reflects whether the previous
        // playback was a restart.
        val shouldRestartTheWatcherBecauseOfChannelRestart = restartedAsset != null && isLiveTv

        if (epg is ShortEpg) {
            val played = CastAsset(epg, channel, asset.streamType, asset.playlistParam)
            // Only restart playback is tracked; any other stream type clears the restarted asset.
            restartedAsset = if (asset.streamType == StreamType.RESTART) {
                played
            } else {
                null
            }
            Log.d("ShortEpgWatcher", "Played Channel set to ${channel.title}, EPG set to ${epg.title}")

            //changing channel while another is restarted
            if (shouldRestartTheWatcherBecauseOfChannelRestart) {
                // The watcher is updated at once so the previously restarted channel is followed
                // on the live schedule again.
                scope.launch(Dispatchers.IO) { updateAfterDelay(listOf(played), 0, 0) }
            }
        }
    }

    companion object {
        private const val WATCHER = "watcher"
    }
}
