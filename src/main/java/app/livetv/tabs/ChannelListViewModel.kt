/*
 * Keeps a Paging flow of ShortAsset for each query, plus the state that goes with it. On the first
 * request for a query, getPagingFlow builds a Pager over AssetsPagingSource, caches its flow in
 * flowMap and registers an expiring value whose callback drops both map entries for that query.
 * Each query also owns a BooleanLiveData, which the paging source sets to true when its row comes
 * back empty.
 */
package app.livetv.tabs

import android.os.Parcelable
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import adapterimage.AdapterImageSizer
import app.ui.createExpiringValue
import app.components.BooleanLiveData
import app.ds.timelabel.AssetLabelEnricher
import app.tvapi.TvApi
import app.assets.paging.AssetsPagingSource
import app.livetv.AdapterType2
import app.livetv.isTabletOrPlayer
import app.norvator.tv.norvator.model.common.Expirable
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import kotlinx.coroutines.flow.Flow

class ChannelListViewModel(
    private val transaction: TvApi,
    private val dataMapper: AssetLabelEnricher
) : ViewModel() {

    /**
     * Keyed by query and filled in getPagingFlow, so getEmptyStateFlag returns null for a query
     * that was never requested.
     */
    private val emptyState = mutableMapOf<String, BooleanLiveData<Boolean>>()

    // Paging flows are cached per query and reused until their expiration
    private val flowMap: MutableMap<String, Flow<PagingData<ShortAsset>>> = mutableMapOf()
    private val flowMapExpirable: MutableMap<String, Expirable<String>> = mutableMapOf()
    /**
     * This class never writes to it. Callers store and read entries through the map returned by
     * getRecyclerViewState, so the entries last as long as the ViewModel.
     */
    private val recyclerViewState = mutableMapOf<String, android.os.Parcelable>()

    /**
     * Returns the cached flow for the query, or builds a new one. Building reuses the query's
     * empty-state LiveData, so the object from getEmptyStateFlag stays valid.
     */
    fun getPagingFlow(query: String): Flow<PagingData<ShortAsset>> {
        var flow = flowMap[query]
        if (flow == null) {
            emptyState.getOrPut(query) { BooleanLiveData<Boolean>() }
            flow = Pager(
                PagingConfig(
                    PAGE_SIZE,
                )
            ) {
                // Each refresh creates a new AssetsPagingSource for the same query, limit and
                // mapper.
                AssetsPagingSource(
                    tvapiTransaction = transaction,
                    query = query,
                    onEmptyRow = { emptyState[query]?.postValue(true) },
                    limit = PAGE_SIZE,
                    dataMapper = dataMapper,
                )
            }.flow
                .cachedIn(viewModelScope)

            flowMap[query] = flow

            // store expiration
            val expirable = query.createExpiringValue(
                EXPIRATION_TIME,
                viewModelScope
            ) {
                flowMap.remove(query)
                flowMapExpirable.remove(query)
            }
            flowMapExpirable[query] = expirable
        }

        return flow
    }

    /**
     * emptyState entries stay. Each one is reused when its query's flow is rebuilt.
     */
    fun clearCache() {
        flowMap.clear()
        flowMapExpirable.clear()
    }

    fun removeFlow(query: String) {
        flowMap.remove(query)
        flowMapExpirable.remove(query)
    }

    fun getEmptyStateFlag(query: String) = emptyState[query]

    fun calculateItemSize(adapterType: AdapterType2, assetsItemSizeFinder: AdapterImageSizer): Int {
        // Tablet or player layouts get the sizer's image width cut to an Int, so 212.8 becomes
        // 212. All other layouts get 1.
        return if (adapterType.isTabletOrPlayer())
            assetsItemSizeFinder.getImageWidth().toInt()
        else
            1
    }

    companion object {
        /**
         * Used both as the Pager page size and as the limit passed to AssetsPagingSource.
         */
        const val PAGE_SIZE = 10

        private const val EXPIRATION_TIME = 300
    }

    fun getRecyclerViewState(): MutableMap<String, Parcelable> {
        return recyclerViewState
    }
}
