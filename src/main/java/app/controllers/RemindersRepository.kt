/*
 * Keeps a cached, expiring list of the user's reminders in step with the server. Reads return the
 * cached list while it holds a value and otherwise fetch and cache a fresh one. Deletes and adds
 * change the cached list only after the server call returns data. Once onActive runs, each
 * reminders notification triggers a reload that is passed to listeners. Invalidating the Reminders
 * cache type clears both the observable state and the cached list.
 */
package app.controllers

import android.util.Log
import app.base2.NetworkResultMapper
import app.cache.CacheInvalidator
import app.messagequeue.NotificationSocket
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.tvapi.Result
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import app.norvator.tv.norvator.model.tvapi.ShortReminder
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
import app.norvator.tv.norvator.model.tvapi.message_queue.response.NotifyResponse
import app.tvapi.TvApi
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RemindersRepository(
    private val transaction: TvApi,
    private val messageQueue: NotificationSocket,
    private val scope: CoroutineScope,
    cacheCleaner: CacheInvalidator,
    private val sharedPrefs: UserPreferences,
) : Observable<List<ShortReminder>>() {

    private var reminders = Expirable<List<ShortReminder>>()

    init {
        cacheCleaner.addListener(CacheType.Reminders, ::clear)
    }

    override fun clear() {
        super.clear()
        reminders.expireNow()
    }

    private var notifyJob: Job? = null

    override fun onActive() {
        // Cancelling any earlier subscription first keeps repeated onActive calls from leaving
        // several notification collectors running at once.
        notifyJob?.cancel()
        notifyJob = messageQueue.observeNotifications(NotifySource.REMINDERS)
            .onEach(::onNotifyEvent)
            .catch { it.printStackTrace() }
            .launchIn(scope)
    }

    fun onNotifyEvent(notifyResponse: NotifyResponse) {
        Log.d(TAG, "messageData: $notifyResponse")
        // Reload reminders from the server and pass the fresh list to every listener
        scope.launch {
            fetchAndCacheReminders().data?.let { data ->
                listeners.forEach { it.onMarker(data) }
            }
        }
    }

    /**
     * A cached value is wrapped in SuccessResult with no network call; a null value (expired or
     * never set) falls through to a server fetch.
     */
    suspend fun getReminders(): Result<List<ShortReminder>> = reminders
        .value
        ?.let { SuccessResult(it) }
        ?: fetchAndCacheReminders()

    private suspend fun fetchAndCacheReminders() = transaction
        .getReminders3()
        .also { result ->
            result.data?.let {
                // Only a result carrying data replaces the cache, so a failed fetch leaves the
                // previous cached list in place.
                reminders = it.expireIn(sharedPrefs.remindersExpiryTime())
            }
        }

    suspend fun removeReminders(ids: List<String>) = transaction
        .deleteReminders(ids)
        .also {
            if (it.data != null) {
                // The cached list drops each reminder whose id is in ids, and only when the delete
                // call returned data.
                reminders = reminders.mutate { it.filter { !ids.contains(it.id) } }
            }
        }

    suspend fun addReminder(assetId: String) = transaction
        .getReminder(assetId)
        .also { result ->
            val addedReminder = result.data
            if (addedReminder != null) {
                // The appended entry is built from assetId alone; the returned reminder only
                // decides whether anything is added.
                reminders = reminders.mutate { it + ShortReminder(assetId) }
            }
        }

    companion object {
        private const val TAG = "MsqRemindersNotify"
    }
}
