/*
 * Keeps one in-memory bouquet channel list, loads it from the TV API on demand or after a bouquet
 * notification, and answers lookups, entitlement filtering and next/previous stepping from it. The
 * _bouquet state flow holds the list: null means not loaded, and an empty list means a load
 * returned no data. reloadBouquet fills it and also stores the pick-mix flag and logo URL in
 * preferences. clear, fired by the cache invalidator for the bouquet type, sets it back to null so
 * the next read reloads. onActive subscribes to bouquet notifications, and each one reloads the
 * list and pushes it to listeners.
 */
package app.controllers

import android.util.Log
import app.norvator.tv.norvator.model.cache.CacheType
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.channel.BouquetQoSData
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.message_queue.query.NotifySource
import app.norvator.tv.norvator.model.tvapi.message_queue.response.NotifyResponse
import app.cache.CacheInvalidator
import extensions.awaitNonNull
import app.auth.xml.getChannelLogoUrl
import app.auth.xml.hasPickMixChannel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.messagequeue.NotificationSocket
import app.prefs2.UserPreferences
import app.tvapi.TvApi

class BouquetNotifier(
    private val tvApiTransaction: TvApi,
    private val messageQueue: NotificationSocket,
    private val entitlementsController: MsqEntitlementsRepository,
    private val scope: CoroutineScope,
    private val sharedPrefs: UserPreferences,
    private val dispatcher: CoroutineDispatcher,
    cacheCleaner: CacheInvalidator
) : Observable<List<BouquetChannelModel>>() {

    companion object {
        private const val TAG = "MsqBouquetNotify"
        private const val INCREMENTATION = 1
    }

    private var cache: List<BouquetChannelModel>? = null
    /**
     * True only while reloadBouquet runs, and reset in its finally block so a failed request does
     * not leave it set; awaitBouquet reads it to avoid starting a second load.
     */
    private var isLoading: Boolean = false
    private val _bouquet: MutableStateFlow<List<BouquetChannelModel>?> = MutableStateFlow(cache)

    init {
        // Bouquet cache invalidation calls clear, so the next getOrLoadBouquet fetches again.
        cacheCleaner.addListener(CacheType.Bouquet, ::clear)
    }

    /**
     * Steps through the entitlement-filtered list with no wrap-around; for [a, b, c], going
     * forward from c asks for index 3 and finds no channel. An unknown id gives index -1, so +1
     * lands on the first channel and -1 on index -2.
     */
    private suspend fun findNextChannel(currentChannelId: String, incrementation: Int): ShortChannel? {
        val bouquet = getAvailableChannels()
        val currentChannelIndex = bouquet.indexOfFirst { it.channelAsset.id == currentChannelId }
        val channel = bouquet.getOrNull(currentChannelIndex + incrementation)?.channelAsset
        if (channel != null && channel.now != null) {
            return channel
        }
        // Without current programme data the channel is fetched again from the API
        val nowChannelResponse = tvApiTransaction.singleAsset(channel?.id.orEmpty())
        // Any payload that is not a ShortChannel gives null.
        return nowChannelResponse.getData() as? ShortChannel
    }

    private suspend fun reloadBouquet(): List<BouquetChannelModel>? {
        isLoading = true
        try {
            // When getData yields null the state becomes an empty list rather than null, so
            // getOrLoadBouquet does not retry until clear runs.
            val items = tvApiTransaction.getBouquetChannels().getData()
            items?.let {
                _bouquet.value = it
                sharedPrefs.setHasPickMixChannel(it.hasPickMixChannel())
                sharedPrefs.setChannelLogoUrl(it.getChannelLogoUrl().orEmpty())
            } ?: run {
                _bouquet.value = emptyList()
            }
            // Returns the raw result, so callers can still tell a null response apart from a real
            // list.
            return items
        } finally {
            isLoading = false
        }
    }

    override fun clear() {
        super.clear()
        cache = null
        _bouquet.value = null
    }

    override fun onActive() {
        messageQueue.observeNotifications(NotifySource.BOUQUET).onEach { messageData ->
            onNotifyEvent(messageData)
        }.catch { exc ->
            exc.printStackTrace()
        }.launchIn(scope)
    }

    /**
     * With no entitlements the offer list is empty, any() is false for every channel, and the
     * result is empty.
     */
    suspend fun getAvailableChannels(): List<BouquetChannelModel> {
        return withContext(dispatcher) {
            val offers: List<String> =
                entitlementsController.getEntitlements()?.offers?.map { it.id }.orEmpty()
            val bouquetChannels = getOrLoadBouquet()
            // Keeps available channels that belong to at least one of the user's offers
            bouquetChannels.filter { channelModel ->
                offers.any(channelModel.channelAsset.flattenedDealIds::contains) && channelModel.isAvailable
            }
        }
    }

    /**
     * Reads the unfiltered bouquet; an unknown id gives index -1, and getOrNull returns null.
     */
    suspend fun getQoSData(currentChannelId: String): BouquetQoSData? {
        val bouquet = getOrLoadBouquet()
        val currentChannelIndex = bouquet.indexOfFirst { it.channelAsset.id == currentChannelId }
        return bouquet.getOrNull(currentChannelIndex)?.bouquetQoSData
    }

    /**
     * Never loads; before the first load this returns an empty list.
     */
    fun getBouquetChannels(): List<BouquetChannelModel> {
        return _bouquet.value.orEmpty()
    }

    fun getChannelById(channelID: String): ShortChannel? {
        return _bouquet.value?.firstOrNull { it.channelAsset.id == channelID }?.channelAsset
    }

    suspend fun findChannelByName(channelName: String): ShortChannel? {
        // Both sides are lowercased, so "News" matches "news"; the first match wins.
        return getOrLoadBouquet().firstOrNull { it.channelAsset.title.lowercase() == channelName.lowercase() }?.channelAsset
    }

    /**
     * Loads only when the state is null and ignores isLoading, so it can start a load alongside
     * one already running.
     */
    suspend fun getOrLoadBouquet(): List<BouquetChannelModel> {
        return _bouquet.value ?: reloadBouquet().orEmpty()
    }

    suspend fun awaitBouquet(): List<BouquetChannelModel> {
        // While a load is running, waits for its result instead of starting another one
        return _bouquet.value
            ?: (if (!isLoading) reloadBouquet() else _bouquet.awaitNonNull()).orEmpty()
    }

    /**
     * Steps one place forward in the available-channel list.
     */
    suspend fun getNextChannel(currentChannelId: String) = findNextChannel(currentChannelId, INCREMENTATION)

    /**
     * Steps one place back in the available-channel list.
     */
    suspend fun getPreviousChannel(currentChannelId: String) = findNextChannel(currentChannelId, -INCREMENTATION)

    fun onNotifyEvent(notifyResponse: NotifyResponse) {
        scope.launch(dispatcher) {
            Log.d(TAG, "messageData: $notifyResponse")
            // Listeners are told only when the API returned a list; a null result still empties
            // the state but is not broadcast.
            reloadBouquet()?.let { bouquetChannelModels ->
                listeners.forEach { callback ->
                    callback.onMarker(bouquetChannelModels)
                }
            }
        }
    }
}
