/*
 * ViewModel that loads the discovery rows for a named discovery and pages each row's assets by the
 * row's query string. observeDiscoveries combines a resume event with the asset label rules,
 * refetches the rows on each emission, and republishes them only when the rows or the rules
 * changed, giving every row a fresh per-query LiveData. Pages are then requested through
 * loadMoreAssets and fetchNextAssets, and mergeNextAssets appends them with labels. Per-row
 * refresh timers and deletable-type events both reload a row through loadDiscoveryRow. A query has
 * no asset LiveData until rows are published or the row is reloaded, so loadMoreAssets does
 * nothing before that.
 */
package adapterimage

import android.content.res.Resources
import android.os.Parcelable

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.DiscoveryRow
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.model.tvapi.handleViewState
import app.norvator.tv.norvator.model.tvapi.now

import app.ds.timelabel.AssetLabelEnricher
import app.ds.timelabel.AssetLabelsProvider

import app.ui.ExpiringValue
import app.ui.createExpiringValue
import app.ui.isTablet

import app.tvapi.TvApi

import app.util.ViewStateExtractor

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class DiscoveryViewModel(
    private val transaction: TvApi,
    private val dataMapper: AssetLabelEnricher,
    private val processResumedEvent: Flow<Unit>,
    private val assetLabelsProvider: AssetLabelsProvider,
    private val dispatcher: CoroutineDispatcher,
    private val markersEvent: MutableSharedFlow<Unit>,
    private val deletableEvent: MutableSharedFlow<DeletableType>,
    val featureLevel: Int
) : ViewModel() {

    /**
     * Holds the collection started by observeDiscoveries, so a repeated call cancels the earlier
     * one before starting another.
     */
    private var discoveryJob: Job? = null
    /**
     * Scroll states are kept here, outside the view, so they outlive the view that saves them;
     * nested ones are keyed by string.
     */
    var recyclerViewState: Parcelable? = null
    val nestedRecyclerViewState: MutableMap<String, Parcelable> = mutableMapOf()

    // Internal states
    private val mutableViewState = MutableLiveData<ViewState<List<DiscoveryRow>>>()
    /**
     * Holds one LiveData per row query; it is replaced by a new instance whenever rows are
     * republished or a row is reloaded, and observers of the old instance get no further updates.
     */
    private val mutableDiscoveryAssets = mutableMapOf<String, MutableLiveData<ViewState<NextAssetsModel>>>()
    /**
     * Holds the latest label rules, read when each new page is labeled; pages fetched before a
     * rule change keep their old labels until the row is reloaded.
     */
    private var assetLabels = AssetLabelsRules()

    /**
     * Holds pending refresh timers per query; each entry is expired with expireNow(false) before
     * it is replaced or removed.
     */
    private val _expirableMap: HashMap<String, ExpiringValue<DiscoveryRow>> = hashMapOf()
    /**
     * Holds a copy of the last published rows; removeRow shrinks it without touching viewState.
     */
    private val discoveryRows: ArrayList<DiscoveryRow> = arrayListOf()

    // Seconds left until the row is due for a refresh, rounded up; 0 if due or never refreshed
    private val DiscoveryRow.remainingTime: Int
        get() {
            // Example: refresh 30 and last refresh 12,500 ms ago gives millis 17,500, toSeconds
            // 17, result 18.
            val discoveryTimerMillisecond = SECONDS.toMillis(refresh.toLong())
            val timePassed = now - lastRefreshTimestamp
            val millis = discoveryTimerMillisecond - timePassed

            return if (millis > 0 && lastRefreshTimestamp != 0L) {
                val seconds = MILLISECONDS.toSeconds(millis)
                (seconds + 1).toInt()
            } else {
                0
            }
        }
    /**
     * Maps each deletable type to the query of the most recent page that reported it; a later page
     * with the same type overwrites the query.
     */
    private val deletableTypeMap: MutableMap<DeletableType, String> = mutableMapOf()

    // Public API
    val viewState: LiveData<ViewState<List<DiscoveryRow>>> = mutableViewState
    val markersChanged: Flow<Unit> = markersEvent

    /**
     * Gives the page size: 10 items on tablets, 5 otherwise.
     */
    private fun computeRowItemCount(): Int {
        val isTablet = Resources.getSystem().displayMetrics.isTablet()
        return if (isTablet) 10 else 5
    }

    private fun MutableLiveData<ViewState<NextAssetsModel>>?.isLoadingOrEmpty(): Boolean {
        // A null receiver or null value counts as neither, so a fresh LiveData is not treated as
        // busy.
        return this?.value is ViewState.Empty || this?.value is ViewState.Loading
    }

    private fun fetchNextAssets(query: String, currentAssets: NextAssetsModel?, liveData: MutableLiveData<ViewState<NextAssetsModel>>) {
        viewModelScope.launch(dispatcher) {
            val rowItemCount = computeRowItemCount()
            val result = transaction.searchAssetsFrom(query, currentAssets?.nextAsset, rowItemCount)
            // When handleViewState yields no data, the coroutine ends here without posting
            // anything more itself.
            val data = handleViewState(result, liveData) ?: return@launch
            // An empty page posts Empty even if earlier pages exist, and Empty makes later
            // loadMoreAssets calls for this query do nothing.
            if (data.assets.isEmpty()) {
                liveData.postValue(ViewState.Empty())
            } else {
                data.deletableType?.let { deletableTypeMap[it] = query }
                mergeNextAssets(data, currentAssets, liveData, assetLabels)
            }
        }
    }

    private fun refreshDeletable(deletableType: DeletableType, refreshItemCallback: () -> Unit) {
        // Does nothing for a type that no fetched page has reported.
        val query = deletableTypeMap[deletableType] ?: return
        loadDiscoveryRow(query, refreshItemCallback)
    }

    private suspend fun mergeNextAssets(result: NextAssetsModel, currentAssets: NextAssetsModel?, liveData: MutableLiveData<ViewState<NextAssetsModel>>, assetLabels: AssetLabelsRules) {
        // Existing assets are kept as they are and only the new page is labeled; with 5 old and 5
        // new items the list holds 10, and nextAsset comes from the new result.
        val newAssetsList = ArrayList<ShortAsset>((currentAssets?.assets?.size ?: 0) + result.assets.size)
        currentAssets?.assets?.let { newAssetsList.addAll(it) }
        val labeledAssets = dataMapper.addLabelsToAssets(result.assets, assetLabels)
        newAssetsList.addAll(labeledAssets)
        liveData.postValue(ViewState.Populated(result.copy(assets = newAssetsList)))
    }

    private fun loadDiscoveryRow(query: String, refreshItemCallback: () -> Unit) {
        // Reloads from scratch: the new LiveData is set to Loading before the fetch, so
        // loadMoreAssets ignores the query until the first page arrives.
        mutableDiscoveryAssets[query] = MutableLiveData()
        mutableDiscoveryAssets[query]?.apply {
            value = ViewState.Loading()
            fetchNextAssets(query, null, this)
        }
        _expirableMap[query]?.expireNow(false)
        _expirableMap.remove(query)

        // Runs right after the fetch is launched, not after it completes.
        refreshItemCallback.invoke()
    }

    fun getDiscoveryAssets(query: String): LiveData<ViewState<NextAssetsModel>>? {
        // Returns null for a query absent from the latest rows or after reset.
        return mutableDiscoveryAssets[query]
    }

    fun observeDiscoveries(discoveryName: String) {
        if (mutableViewState.value is ViewState.Loading) return
        discoveryJob?.cancel()
        // combine emits only after both flows have emitted once, then on each emission from
        // either.
        discoveryJob = processResumedEvent.combine(assetLabelsProvider.assetLabelsRules) { _, rules -> rules }.onEach {
            val discoveryRows = handleViewState(transaction.getDiscoveryRows(discoveryName), mutableViewState) ?: return@onEach
            val discoveryRowsViewState = mutableViewState.value?.let { ViewStateExtractor.extractData(it) }
            // If both the rows and the rules are unchanged, the existing per-row LiveData and
            // their loaded pages stay intact.
            if (discoveryRowsViewState != discoveryRows || assetLabels != it) {
                assetLabels = it
                discoveryRows.forEach { row ->
                    mutableDiscoveryAssets[row.query.orEmpty()] = MutableLiveData()
                }
                mutableViewState.postValue(ViewState.Populated(discoveryRows))
                this.discoveryRows.clear()
                this.discoveryRows.addAll(discoveryRows)
            }
        }.launchIn(viewModelScope)
    }

    /**
     * Returns the backing list itself, so later clear, addAll and remove calls show through.
     */
    fun getDiscoveryRows(): List<DiscoveryRow> = discoveryRows

    suspend fun fetchAsset(assetId: String): ShortAsset? {
        return transaction.singleAsset(assetId).data
    }

    fun loadMoreAssets(query: String, isInitialLoad: Boolean) {
        val liveData = mutableDiscoveryAssets[query]
        val currentAssets = (liveData?.value as? ViewState.Populated<NextAssetsModel>)?.data

        // Example: a fresh LiveData with a null value and isInitialLoad true fetches the first
        // page with a null cursor; afterwards, a page with no nextAsset stops paging.
        if (!liveData.isLoadingOrEmpty() && (currentAssets?.nextAsset != null || isInitialLoad) && liveData != null) {
            // Set synchronously, so repeated calls before the result arrives are ignored.
            liveData.value = ViewState.Loading()
            fetchNextAssets(query, currentAssets, liveData)
        }
    }


    /**
     * Each call launches another collector; the callback receives the query mapped to the event's
     * type after its reload has been launched.
     */
    fun collectDeletableTypes(callback: (query: String) -> Unit) {
        viewModelScope.launch {
            deletableEvent.collect { deletableType ->
                refreshDeletable(deletableType) { deletableTypeMap[deletableType]?.let(callback) }
            }
        }
    }

    /**
     * Leaves discoveryJob, pending timers and discoveryRows untouched.
     */
    fun reset() {
        mutableViewState.value = ViewState.Empty()
        mutableDiscoveryAssets.clear()
    }

    fun removeRow(discoveryRow: DiscoveryRow) {
        discoveryRows.remove(discoveryRow)
        _expirableMap[discoveryRow.query.orEmpty()]?.expireNow(false)
        _expirableMap.remove(discoveryRow.query.orEmpty())
    }

    fun scheduleRowRefresh(discoveryRow: DiscoveryRow, refreshItemCallback: () -> Unit) {
        _expirableMap[discoveryRow.query.orEmpty()]?.expireNow(false)
        _expirableMap.remove(discoveryRow.query.orEmpty())
        // The timer is created from the row's remainingTime and reloads the row through
        // loadDiscoveryRow.
        _expirableMap[discoveryRow.query.orEmpty()] =
            discoveryRow.createExpiringValue(discoveryRow.remainingTime, viewModelScope) {
                loadDiscoveryRow(discoveryRow.query.orEmpty(), refreshItemCallback)
            }
    }

    companion object
}
