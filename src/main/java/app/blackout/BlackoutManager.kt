/*
 * Keeps the current Blackout for an asset and publishes, through blackouts, the interval that
 * contains the current time. updateBlackouts clears earlier state and stores the given Blackout in
 * an Expirable that expires after its refresh value. It starts a polling coroutine when there are
 * intervals. On expiry, fetchBlackouts reloads from PlayerRepository and stores the result the
 * same way, so refreshes chain; the polling loop reads whatever the cache holds on each tick.
 */
package app.blackout

import app.ui.tickerLong
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.player.Blackout
import app.norvator.tv.norvator.model.player.BlackoutInterval
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.getNow
import app.tvapi2.PlayerRepository
import app.ui.freeTimeSchedule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class BlackoutManager(
    private val playerTransaction: PlayerRepository,
    private val scope: CoroutineScope
) {

    private var job: Job? by freeTimeSchedule()
    private var cache = Expirable<Blackout>()

    private val _blackouts = MutableStateFlow<BlackoutInterval?>(null)
    val blackouts: Flow<BlackoutInterval?> = _blackouts

    private suspend fun fetchBlackouts(assetId: String) {
        getData(playerTransaction.fetchBlackouts(assetId))
            ?.let {
                scheduleExpiry(assetId, it)
                // The job check keeps a single polling coroutine, so a reload while polling only
                // swaps the cache, which the running loop reads on its next tick.
                if (job == null && it.intervals.isNotEmpty()) {
                    startPolling()
                }
            }
    }

    private fun scheduleExpiry(assetId: String, newBlackouts: Blackout) {
        // The expiry callback reloads for the same assetId and that reload calls back here, so
        // each fetched Blackout schedules the next reload.
        cache = expireIn(newBlackouts, newBlackouts.refresh) {
            scope.launch {
                fetchBlackouts(assetId)
            }
        }
    }

    private fun startPolling() {
        job = scope.launch {
            tickerLong(1, TimeUnit.SECONDS).collect {
                // Only an interval containing the current time is published. Once now leaves every
                // interval, the value is reset to null.
                cache.value?.let { blackouts ->
                    _blackouts.value = blackouts.intervals
                            ?.firstOrNull { getNow() >= it.start && getNow() <= it.end }
                }
            }
        }
    }

    fun updateBlackouts(assetId: String, blackouts: Blackout) {
        // Clearing first cancels any polling for a previous Blackout before the new one is stored.
        clear()
        scheduleExpiry(assetId, blackouts)

        if (blackouts.intervals.isNotEmpty()) {
            startPolling()
        }
    }

    fun clear() {
        job?.cancel()
        job = null
        cache.expireNow(false)
    }
}
