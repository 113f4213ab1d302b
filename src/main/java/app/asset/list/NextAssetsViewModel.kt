/*
 * Loads a paged list of assets into a LiveData view state, either from a text search or from the
 * episode collection row of a given asset. Each load call reads the current Populated state for
 * the next-page cursor and the assets already shown, sets Loading, then fetches the next page in a
 * coroutine and appends it to that list. Collection rows are cached per asset id across calls and
 * dropped in onCleared. Episode pages also pass through the label enricher before being appended.
 */
package app.asset.list

import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.handleViewState
import app.base2.BaseViewModel
import permission.PermissionChecker
import app.di3.TranslationService
import kotlinx.coroutines.launch
import app.member.MemberSelector
import app.prefs2.UserPreferences
import app.series.SeriesLabelProvider
import app.ds.timelabel.AssetLabelEnricher
import app.tvapi.TvApi
import app.ui.isTablet
import java.util.HashMap

class NextAssetsViewModel(
        removedMemberUseCase: MemberSelector,
        translator: TranslationService,
        permissionManager: PermissionChecker,
        sharedPrefs: UserPreferences,
        private val episodeCollection: String,
        private val dataMapper: AssetLabelEnricher,
        private val tvApiTransaction: TvApi,
        val seriesVodSubtitleProvider: SeriesLabelProvider,
        val featureLevel: Int
) : BaseViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs) {

    companion object

    /**
     * Holds both the shown data and the paging cursor; each load call reads it back to decide
     * whether and where to continue.
     */
    val mutableAssets = MutableLiveData<ViewState<NextAssetsModel>>()

    // Caches the episode collection row resolved for each asset
    private var collectionRowPerAsset: HashMap<String, CollectionRow> = HashMap()

    /**
     * Only non-null rows are cached, so an asset with no matching row is requested again on every
     * call.
     */
    private suspend fun fetchCollectionRow(assetId: String): CollectionRow? {
        return collectionRowPerAsset[assetId] ?: tvApiTransaction.detailsCollectionRows(episodeCollection, assetId).getData()?.firstOrNull()?.also {
            collectionRowPerAsset[assetId] = it
        }
    }

    // Page size: larger on tablets
    private fun computeColumnCount(): Int {
        val displayMetrics = Resources.getSystem().displayMetrics
        return if (displayMetrics.isTablet()) 24 else 12
    }

    /**
     * Returns true when a request was started; otherwise returns whether a load is already in
     * progress, so false on a non-initial call means there is no further page.
     */
    fun loadNextAssets(query: String, isInitialLoad: Boolean): Boolean {
        val assetList = mutableAssets.value as? ViewState.Populated<NextAssetsModel>
        val nextAssets = assetList?.data
        val nextPageExists = nextAssets?.nextAsset != null

        // While the state is Loading the cast yields null, so a scroll-triggered call returns true
        // without starting a second request.
        if (!nextPageExists && !isInitialLoad) {
            return mutableAssets.value is ViewState.Loading
        }

        mutableAssets.value = ViewState.Loading()

        viewModelScope.launch {
            // A null result ends the coroutine without any further change to the state here.
            val model = tvApiTransaction.searchAssetsFrom(query, nextAssets?.nextAsset, computeColumnCount())
                    .handleViewState(mutableAssets) ?: return@launch

            // Empty is set only when this page and all earlier pages had no assets; an empty later
            // page still posts Populated with the old list and the new cursor.
            if (model.assets.isEmpty() && (nextAssets == null || nextAssets.assets.isEmpty())) {
                mutableAssets.value = ViewState.Empty()
            } else {

                // The new list is the earlier assets followed by this page, e.g. 12 shown plus 12
                // fetched gives 24.
                mutableAssets.postValue(ViewState.Populated(NextAssetsModel(
                        model.nextAsset,
                        arrayListOf<ShortAsset>().apply {
                            nextAssets?.assets?.let { addAll(it) }
                            addAll(model.assets)
                        },
                        model.seriesGrouped,
                        model.playlist,
                        model.deletableType)))
            }
        }
        return true
    }

    fun loadEpisodeAssets(assetId: String, isInitialLoad: Boolean): Boolean {
        val assetList = mutableAssets.value as? ViewState.Populated<NextAssetsModel>
        val nextAssets = assetList?.data
        val nextPageExists = nextAssets?.nextAsset != null

        if (!nextPageExists && !isInitialLoad) {
            return mutableAssets.value is ViewState.Loading
        }

        mutableAssets.value = ViewState.Loading()

        viewModelScope.launch {
            // With no collection row for the asset, the state becomes Empty and no asset request
            // is made.
            val seriesCollection = fetchCollectionRow(assetId) ?: run {
                mutableAssets.value = ViewState.Empty()
                return@launch
            }

            val model = tvApiTransaction.collectionAssets(seriesCollection, nextAssets?.nextAsset, computeColumnCount())
                    .handleViewState(mutableAssets) ?: return@launch

            if (model.assets.isEmpty() && (nextAssets == null || nextAssets.assets.isEmpty())) {
                mutableAssets.value = ViewState.Empty()
            } else {
                val nextAssetList = arrayListOf<ShortAsset>().apply {
                    addAll(nextAssets?.assets ?: listOf())
                    // Only the new page is labelled, because earlier pages were labelled when they
                    // arrived.
                    addAll(dataMapper.addLabelsWithRules(model.assets))
                }

                mutableAssets.postValue(ViewState.Populated(NextAssetsModel(
                        model.nextAsset,
                        nextAssetList,
                        model.seriesGrouped,
                        model.playlist,
                        model.deletableType)))
            }
        }
        return true
    }

    override fun onCleared() {
        super.onCleared()
        // Drops the cached rows so they are not kept beyond the view model's lifetime.
        collectionRowPerAsset.clear()
    }

}
