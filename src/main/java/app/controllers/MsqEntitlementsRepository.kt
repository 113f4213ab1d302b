/*
 * Keeps the user's entitlements in an expiring cache and a shared flow. They are refetched from
 * the TV API when the user GUID preference changes, when an "entitlementsChanged" broadcast
 * arrives, or when the message queue sends an entitlements notification after onActive. Each fetch
 * reports the account type to analytics, and a non-null result updates both the flow and the
 * cache. Invalidation and refresh() expire the cache, so the next getEntitlements() call fetches
 * again.
 */
package app.controllers

import app.actions.AnalyticsTracker
import app.cache.CacheInvalidator
import app.di3.AppComponent
import app.messagequeue.NotificationSocket
import app.prefs2.IntentEvents
import app.prefs2.UserPreferences
import app.tvapi.TvApi
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.common.expireIn
import app.norvator.tv.norvator.model.entitlements.UserEntitlements
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
import app.norvator.tv.norvator.model.tvapi.message_queue.response.NotifyResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * a repository that keeps the user entitlements cached and refreshes them on preference,
 * broadcast and message queue changes
 */
class MsqEntitlementsRepository(
    private val tvapiTransaction: TvApi,
    private val messageQueue: NotificationSocket,
    private val scope: CoroutineScope,
    private val sharedPrefs: UserPreferences,
    private val dataProvider: AppComponent,
    private val broadcastIntentMap: IntentEvents,
    cacheCleaner: CacheInvalidator
) : Observable<UserEntitlements>() {

    companion object {
        private const val TAG = "MsqEntitlementsNotify"
    }

    init {
        // listen to preference changes
        sharedPrefs.subscribe { userGuid }
            .drop(1)
            .distinctUntilChanged()
            .onEach {
                // drop(1) discards the first emitted GUID and distinctUntilChanged skips repeats,
                // so only a changed GUID triggers a fetch.
                fetchEntitlements()
            }
            .launchIn(scope)

        // clear the cache when entitlements are invalidated
        cacheCleaner.addListener(CacheType.Entitlements) {
            // Runs clear(), which also expires the cache.
            clear()
        }

        // notify listeners on entitlement change broadcasts
        observeChanges()
    }

    private val _entitlements: MutableStateFlow<UserEntitlements?> = MutableStateFlow(null)
    private var cache: Expirable<UserEntitlements> = Expirable()

    private val mutex = Mutex()

    /**
     * Replays one value to each new collector, and that value is null until the first successful
     * fetch.
     */
    val entitlements: Flow<UserEntitlements?> = _entitlements.shareIn(scope, SharingStarted.Eagerly, 1)

    private fun getDataSource(): AnalyticsTracker {
        return dataProvider.appConfig
    }

    /**
     * Demo is checked first, so entitlements that are both demo and paying are tracked as "demo".
     */
    private fun getAccountType(entitlements: UserEntitlements?): String? = when {
        entitlements?.isDemo() == true -> "demo"
        entitlements?.isPaying() == true -> "paying"
        else -> null
    }

    private fun observeChanges() {
        scope.launch(Dispatchers.IO) {
            broadcastIntentMap.actionFlow("entitlementsChanged")
                .collect {
                    // Each broadcast launches a separate fetch, so fetches can overlap.
                    notifyListeners()
                }
        }
    }

    private fun notifyListeners() {
        scope.launch {
            val entitlements = fetchEntitlements()
            // Listeners are only notified when the fetch returns data.
            if (entitlements != null) {
                listeners.forEach { it.onMarker(entitlements) }
            }
        }
    }

    private suspend fun fetchEntitlements(): UserEntitlements? {
        return tvapiTransaction.getUserEntitlements().also {
            // Tracking runs for every response, reporting null when data is missing.
            getDataSource().trackUserTypeSet(getAccountType(it.data))
        }.data.also {
            // A null result keeps the previous flow value and cache.
            if (it != null) {
                _entitlements.value = it
                cache = expireIn(it, sharedPrefs.cacheExpiry)
            }
        }
    }

    override fun clear() {
        super.clear()
        // The cache is expired in place while _entitlements keeps its last value.
        cache.expireNow()
    }

    override fun onActive() {
        // Each onActive call starts another collection, and an error stops it after printing the
        // stack trace.
        messageQueue.observeNotifications(NotifySource.ENTITLEMENTS)
            .onEach(::onNotifyEvent)
            .catch { it.printStackTrace() }
            .launchIn(scope)
    }

    suspend fun getEntitlements(): UserEntitlements? {
        // Serializes callers, so one that waits behind a successful fetch gets the cached value
        // instead of fetching again.
        mutex.withLock {
            cache.value?.let {
                return it
            }
            return fetchEntitlements()
        }
    }

    suspend fun refresh() {
        // Runs without the mutex, so it can fetch while getEntitlements is fetching.
        clear()
        fetchEntitlements()
    }

    fun onNotifyEvent(notifyResponse: NotifyResponse) {
        // The notification payload is ignored, and any event triggers a full refetch.
        notifyListeners()
    }
}
