/*
 * Keeps the recordings list from TvApi in an expiring cache and pushes fresh copies to listeners.
 * Reads use the cached value or fetch it again, and each successful fetch refills the cache. While
 * active, each recordings notification from the socket triggers a refetch whose data reaches every
 * listener. Going inactive, or a Recordings cache invalidation, expires the cache.
 */
package app.controllers

import android.util.Log
import app.cache.CacheInvalidator
import app.messagequeue.NotificationSocket
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
import app.norvator.tv.norvator.model.tvapi.message_queue.response.NotifyResponse
import app.norvator.tv.norvator.model.tvapi.response.NpvrRecordings
import app.tvapi.TvApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class RecordingsMessageRepository(
    private val transaction: TvApi,
    private val messageQueue: NotificationSocket,
    private val scope: CoroutineScope,
    cacheCleaner: CacheInvalidator,
    private val sharedPrefs: UserPreferences
) : Observable<NpvrRecordings>() {

    private var npvrRecordings: Expirable<NpvrRecordings> = Expirable()

    init {
        // A Recordings invalidation runs the same path as going inactive, so it also expires the
        // cached list.
        cacheCleaner.addListener(CacheType.Recordings, this::onInactive)
    }

    override fun onInactive() {
        super.onInactive()
        expire()
    }

    private var notifyJob: Job? = null

    override fun onActive() {
        // Cancelling the previous job first keeps a single collector when onActive runs again.
        notifyJob?.cancel()
        notifyJob = messageQueue.observeNotifications(NotifySource.RECORDINGS)
            .onEach {
                onNotifyEvent(it)
            }
            .catch { it.printStackTrace() }
            .launchIn(scope)
    }

    fun expire() {
        npvrRecordings.expireNow()
    }

    suspend fun getRecordings(): Result<NpvrRecordings> {
        // A cached value is returned without a network call; otherwise the fetch both answers this
        // call and refills the cache.
        return npvrRecordings.value?.let { SuccessResult(it) } ?: fetchRecordings()
    }


    private suspend fun fetchRecordings(): Result<NpvrRecordings> {
        val result = transaction.getNpvrRecordings()
        // Only results with data replace the cache, so a failed call keeps the old entry and is
        // still returned to the caller.
        result.getData()?.let { npvrRecordings = expireIn(it, sharedPrefs.recordingsExpiration()) }
        return result
    }


    fun onNotifyEvent(notifyResponse: NotifyResponse) {
        Log.d(TAG, "messageData: $notifyResponse")
        // The notification is only logged and triggers a full refetch; listeners hear nothing if
        // that fetch has no data.
        scope.launch {
            fetchRecordings().getData()?.let { data ->
                for (listener in listeners) {
                    listener.onMarker(data)
                }
            }
        }
    }

    interface RecordingsListener : ProfileListener<NpvrRecordings>

    companion object {
        private const val TAG = "MsqRecordingsNotify"
    }
}
