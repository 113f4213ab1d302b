/*
 * Builds the paging source for one collection query, handing it the API, the shared view-state map
 * and the callbacks that report collection metadata.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import app.tvapi.TvApi
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.QueryParams
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import kotlinx.coroutines.CoroutineScope

class CollectionDataSourceFactory(
    private val transaction: TvApi,
    private val collectionName: String,
    private val viewState: Map<String, MutableLiveData<ViewState<Unit>>>,
    private val query: String,
    private val queryParams: QueryParams?,
    private val coroutineScope: CoroutineScope,
    private val isSeriesGrouped: ((Boolean) -> Unit),
    private val playlistParams: ((String) -> Unit),
    private val deletableType: Map<String, ((DeletableType) -> Unit?)?>,
) : DataSource.Factory<String, ShortAsset>() {
    /**
     * Paging invalidates a data source for good, so each call returns a fresh source; the state
     * map and callbacks are shared by all of them, so results from a new source reach the same
     * observers.
     */
    override fun create(): DataSource<String, ShortAsset> {
        return CollectionPagingSource(
                transaction,
                collectionName,
                viewState,
                query,
                queryParams,
                coroutineScope,
                isSeriesGrouped,
                playlistParams,
                deletableType
        )
    }
}
