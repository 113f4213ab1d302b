/*
 * Serves search results for one query to Paging, one page per searchAssetsFrom call, keyed by the
 * next-asset string the API returns. Each page passes through the label enricher, and paging only
 * moves forward because no previous key is ever given.
 */
package app.assets.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.getData
import app.ds.timelabel.AssetLabelEnricher
import app.tvapi.TvApi

class AssetsPagingSource(
    private val tvapiTransaction: TvApi,
    private val query: String,
    private val onEmptyRow: () -> Unit,
    private val limit: Int?,
    private val dataMapper: AssetLabelEnricher
) : PagingSource<String, ShortAsset>() {

    companion object {
        private const val NO_NEXT_ASSET_MESSAGE = "No next asset"
        private const val PAGE_SIZE = 10
    }

    private var assetsCount = 0

    override fun getRefreshKey(state: PagingState<String, ShortAsset>): String? {
        return state.anchorPosition?.let {
            val anchorPage = state.closestPageToPosition(it)
            // Refresh reloads the anchor page by using the key that loaded it, which is the
            // previous page's nextKey. For the first page the index becomes -1, getOrNull yields
            // null, and loading starts over.
            val index = state.pages.indexOfFirst { page -> page === anchorPage }
            state.pages.getOrNull(index - 1)?.nextKey
        }
    }

    override suspend fun load(params: LoadParams<String>): LoadResult<String, ShortAsset> {
        val operation = params.key

        // A null limit falls back to 10 items per request.
        val pageSize = limit ?: PAGE_SIZE

        val data = getData(tvapiTransaction.searchAssetsFrom(query, operation, pageSize))

        if (data == null) {
            onEmptyRow()
            return LoadResult.Error(
                Throwable(NO_NEXT_ASSET_MESSAGE)
            )
        }

        // assetsCount stops onEmptyRow from firing again when a later page comes back empty.
        if (data.assets.isEmpty() && assetsCount == 0) {
            onEmptyRow()
        }
        assetsCount += data.assets.size
        return LoadResult.Page(
            dataMapper.addLabelsWithRules(data.assets),
            null, data.nextAsset
        )
    }
}
