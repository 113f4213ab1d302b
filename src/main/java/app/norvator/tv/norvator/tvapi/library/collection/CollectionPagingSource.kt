/*
 * Loads a collection forward through the TV API in pages of 20, keyed by the cursor the server
 * returns with each page. The first load also drives the collection's view state and reports
 * grouping, playlist and deletable type through the given callbacks; later loads only append.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import app.tvapi.TvApi
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.QueryParams
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.handleViewState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CollectionPagingSource(
    private val transaction: TvApi,
    private val collectionName: String,
    private val viewState: Map<String, MutableLiveData<ViewState<Unit>>>,
    private val query: String,
    private val queryParams: QueryParams?,
    private val coroutineScope: CoroutineScope,
    private val isSeriesGrouped: ((Boolean) -> Unit),
    private val playlistParams: ((String) -> Unit),
    private val deletableType: Map<String, ((DeletableType) -> Unit?)?>
) : PageKeyedDataSource<String, ShortAsset>() {

    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, ShortAsset>) {
        val key = params.key
        coroutineScope.launch {
            // The page size is fixed at 20 whatever params.requestedLoadSize asks; the block runs
            // only when handleViewState yields a non-null result.
            transaction.collectionAssets(query, queryParams?.sort, key, 20).handleViewState(viewState[collectionName])?.apply {
                callback.onResult(assets, nextAsset)
            }
        }
    }

    /**
     * Left empty, and the initial load passes a null previous key, so the list only grows forward.
     */
    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, ShortAsset>) {}

    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, ShortAsset>) {
        // Posted before the request starts; a missing map entry makes every state update here a
        // no-op.
        viewState[collectionName]?.postValue(ViewState.Loading())

        coroutineScope.launch {
            transaction.collectionAssets(query, sort = queryParams?.sort, limit = 20).handleViewState(viewState[collectionName])?.apply {
                if (assets.isEmpty()) {
                    viewState[collectionName]?.postValue(ViewState.Empty())
                } else {
                    viewState[collectionName]?.postValue(ViewState.Populated(Unit))
                }
                isSeriesGrouped.invoke(seriesGrouped)
                playlist?.let { playlistParams.invoke(it) }
                // This callback is looked up by query, not by collectionName as the view state is.
                deletableType?.let { this@CollectionPagingSource.deletableType[query]?.invoke(it) }
                callback.onResult(assets, null, nextAsset)
            }
        }
    }

    companion object
}
