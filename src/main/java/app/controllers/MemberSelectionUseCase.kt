/*
 * Serves a user's stop markers, per asset and per series, from an expiring in-memory copy. When no
 * usable copy is held, it loads a fresh one from StopMarkerApi. loadMarkers fills the cache under
 * a mutex, and the read methods check the cache first. Saving or updating a marker, or a Markers
 * event from the CacheInvalidator, expires the cache. onActive starts collecting marker
 * notifications in the given scope, and each event refetches the announced asset's marker and
 * hands it to the listeners.
 */
package app.controllers

import android.util.Log
import app.cache.CacheInvalidator
import app.messagequeue.NotificationSocket
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
import app.norvator.tv.norvator.model.tvapi.message_queue.response.NotifyResponse
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.tvapi.response.StopMarkerEpisode
import app.norvator.tv.norvator.model.tvapi.response.UserStopMarkers
import app.tvapi.StopMarkerApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MemberSelectionUseCase(
    private val tvapiStopMarkerTransaction: StopMarkerApi,
    private val messageQueue: NotificationSocket,
    private val scope: CoroutineScope,
    private val sharedPrefs: UserPreferences,
    cacheCleaner: CacheInvalidator
) : Observable<ShortStopMarker>() {

    companion object {
        private const val TAG = "MsqMarkersNotify"
        /**
         * Lives in the companion, so this one lock serializes loadMarkers across every instance,
         * not just this one.
         */
        private val mutex = Mutex()
        private const val DEFAULT_CACHE = 300
    }

    /**
     * Replaced as a whole on each successful load; reads go through value and treat null as
     * nothing usable held.
     */
    private var cache = Expirable<UserStopMarkers>()

    private var notifyJob: Job? = null

    init {
        // Registers clear so an outside Markers invalidation expires this cache.
        cacheCleaner.addListener(CacheType.Markers, ::clear)
    }

    override fun clear() {
        cache.expireNow()
    }

    override fun onActive() {
        // Cancelling the previous job first keeps a single collection running when onActive is
        // called again.
        notifyJob?.cancel()
        notifyJob = messageQueue.observeNotifications(NotifySource.MARKERS)
            .onEach(::onNotifyEvent)
            .catch {
                it.printStackTrace()
            }
            .launchIn(scope)
    }

    suspend fun getEpisodeMarker(seriesId: String): StopMarkerEpisode? {
        // Fast path without the lock; on a miss, loadMarkers checks again under the mutex, so
        // concurrent callers share one network load.
        cache.value?.series?.get(seriesId)?.also { return it }

        // A load whose data is null falls through to null, as does a series missing from the
        // loaded map.
        loadMarkers()?.also { return it.series?.get(seriesId) }

        return null
    }

    suspend fun loadMarkers(): UserStopMarkers? {
        mutex.withLock {
            cache.value?.also { return it }

            // Cache lifetime comes from the preferences when positive, otherwise DEFAULT_CACHE
            return tvapiStopMarkerTransaction.getUserStopMarkers().data?.also {
                val preferredTime = sharedPrefs.getMarkersCacheTime()
                // Example: a preference of 0 or -5 gives 300, while 60 gives 60. Null data leaves
                // the previous cache untouched.
                cache = it.expireIn(preferredTime.takeIf { preferredTime > 0 } ?: DEFAULT_CACHE)
            }
        }
    }

    suspend fun getMarker(assetId: String): ShortStopMarker? {
        cache.value?.markers?.get(assetId)?.also { return it }

        // Single-asset results are not written back into the cache.
        return tvapiStopMarkerTransaction.getStopMarker(assetId).data
    }

    fun onNotifyEvent(notifyResponse: NotifyResponse) {
        Log.d(TAG, "messageData: ${notifyResponse}")
        // Each event gets its own coroutine, so the fetch does not block the notification
        // collector.
        scope.launch {
            val assets = notifyResponse.assets
            val id = if (assets.isNullOrEmpty()) "akjshdkahsdksd" else assets[0].id
            val marker = getMarker(id)
            // When no marker comes back, no listener is called.
            marker ?: return@launch
            for (listener in listeners) {
                listener.onMarker(marker)
            }
        }
    }

    suspend fun saveMarker(assetId: String, stopMaker: ShortStopMarker): ShortStopMarker? {
        return tvapiStopMarkerTransaction.setStopMarker(
            assetId,
            stopMaker
        ).data?.also {
            // The cache expires only when the response carries data, so the next read reloads the
            // stored markers.
            clear()
        }
    }

    suspend fun updateMarker(assetId: String, stopMaker: ShortStopMarker): ShortStopMarker? {
        return tvapiStopMarkerTransaction.updateStopMarker(
            assetId,
            stopMaker
        ).data?.also {
            // As in saveMarker, the cache expires only on a response with data.
            clear()
        }
    }
}

/**
 * Callback with a single method, onMarker, which onNotifyEvent calls on each listener.
 */
interface ProfileListener<T> {
    fun onMarker(data: T)
}
