/*
 * Shows a library collection as a grid row of at most two lines of assets, fed by a
 * LibraryViewModel. bindCollectionRow sizes the grid from the screen width, then hands the row to
 * the base class. It then watches the row's asset LiveData and starts a load with placeholders if
 * no value is cached. The observer either fills the adapter from a populated state or asks the
 * caller to drop the row on error or empty results. The view keeps one observer at a time and
 * detaches it on every rebind.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import adapterimage.AdapterImageSizer
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.series.SeriesLabelProvider
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.viewmodel.library.LibraryViewModel

class GridCollectionRowView(private val seriesVodSubtitleProvider: SeriesLabelProvider, context: Context) : CollectionSectionView<AssetListAdapter, CollectionRow, LibraryViewModel>(context, AdapterType.GRID) {
    private var numberOfElementsInColumn = 0
    private var numberOfElementsPerCollection = 0
    /**
     * Pixel width read once at construction and passed to both the grid sizing and each adapter's
     * image sizer.
     */
    private val screenWidth = context.resources.displayMetrics.widthPixels
    /**
     * The LiveData and observer from the last bind, kept so the next bind can detach them.
     */
    private var observedAssets: LiveData<ViewState<NextAssetsModel>>? = null
    private var assetsObserver: Observer<ViewState<NextAssetsModel>>? = null

    /**
     * Reads numberOfElementsInColumn, so it only gives the right span count after
     * bindCollectionRow has set it.
     */
    override fun createLayoutManager(adapterImageType: AdapterImageType): RecyclerView.LayoutManager = GridLayoutManager(context, numberOfElementsInColumn)

    override fun createAdapter(
        adapterImageType: AdapterImageType,
        showMoreClickListener: ((LibraryFilterComponent) -> Unit)?,
        data: CollectionRow
    ) = AssetListAdapter(
        adapterImageType,
        AdapterType.GRID,
        AdapterImageSizer(adapterImageType, context, screenWidth = screenWidth),
        numberOfElementsPerCollection,
        data,
        seriesVodSubtitleProvider,
        showMoreClickListener ?: {}
    )

    fun bindCollectionRow(
        collectionRow: CollectionRow,
        adapterImageType: AdapterImageType,
        libraryViewModel: LibraryViewModel,
        fragmentViewLifecycleOwner: LifecycleOwner,
        removeRowCallback: (CollectionRow) -> Unit,
        showMoreClickListener: ((LibraryFilterComponent) -> Unit)
    ) {
        // Both counts are set before super.bind so that createLayoutManager and createAdapter see
        // this row's sizes. For example, a scale of 4.7 truncates to 4 columns and 8 items per
        // collection.
        numberOfElementsInColumn = AdapterImageSizer.regularScale(screenWidth, adapterImageType).toInt()
        // Each collection shows two rows of items
        numberOfElementsPerCollection = numberOfElementsInColumn * 2
        super.bind(collectionRow, libraryViewModel, collectionRow.title, adapterImageType, showMoreClickListener)
        observeAssets(libraryViewModel, collectionRow, fragmentViewLifecycleOwner, removeRowCallback)
        // A null cached value means the row has never been loaded, so placeholders are shown and a
        // load is started. A cached value is left to the observer.
        if (!hasAssets(libraryViewModel, libraryViewModel.getRowKey(collectionRow))) {
            showPlaceholders(libraryViewModel, collectionRow)
        }
    }

    private fun observeAssets(
        libraryViewModel: LibraryViewModel?,
        collectionRow: CollectionRow,
        fragmentViewLifecycleOwner: LifecycleOwner,
        removeRowCallback: (CollectionRow) -> Unit
    ) {
        // A reused view would otherwise keep getting updates for its previous row and overwrite
        // this one.
        assetsObserver?.let { observedAssets?.removeObserver(it) }
        observedAssets = null
        assetsObserver = null
        libraryViewModel?.run {
            val liveData = getCollectionAssets(getRowKey(collectionRow))
            val observer = Observer<ViewState<NextAssetsModel>> {
                handleViewState(it, removeRowCallback, collectionRow)
            }
            // If the view model returns no LiveData, nothing is observed and both fields stay
            // null.
            liveData?.observe(fragmentViewLifecycleOwner, observer)
            this@GridCollectionRowView.observedAssets = liveData
            this@GridCollectionRowView.assetsObserver = observer
        }
    }

    private fun hasAssets(libraryViewModel: LibraryViewModel?, assetsQuery: String) = libraryViewModel?.getCollectionAssets(assetsQuery)?.value != null

    private fun showPlaceholders(libraryViewModel: LibraryViewModel?, collectionRow: CollectionRow) {
        adapter?.let {
            // The placeholders fill exactly the slots that real assets will take, so the grid
            // keeps its size while loading.
            it.submitList(List(numberOfElementsPerCollection) { PlaceholderAsset() })
        }
        libraryViewModel?.loadCollectionRow(collectionRow, numberOfElementsPerCollection)
    }

    private fun handleViewState(
        viewState: ViewState<NextAssetsModel>,
        removeRowCallback: (CollectionRow) -> Unit,
        collectionRow: CollectionRow
    ) {
        // Error and empty states remove the row through the caller's callback. Any other state
        // leaves the current list as is.
        when (viewState) {
            is ViewState.Populated -> applyPopulatedState(viewState)
            is ViewState.ThrowableError, is ViewState.NorvatorError, is ViewState.Empty -> removeRowCallback(collectionRow)
            else -> Unit
        }
    }

    private fun applyPopulatedState(viewState: ViewState.Populated<NextAssetsModel>) {
        adapter?.let {
            it.setSeriesGrouped(viewState.data.seriesGrouped)
            it.setPlaylist(viewState.data.playlist)
            it.setDeletable(viewState.data.deletableType != null)
            // The flags are set before the list is submitted, and any assets beyond the two lines
            // are dropped.
            it.submitList(viewState.data.assets.take(numberOfElementsPerCollection))
        }
    }
}
