/*
 * Shows one collection row as a grid of assets inside a FrameLayout that also holds an empty-state
 * label and a progress bar. bind stores the lifecycle owner, gets the CollectionViewModel, builds
 * a LibraryFilterComponent from the row and, if its query is non-null, calls loadCollection.
 * loadCollection clears earlier observers and hands the filter and adapter callbacks to the view
 * model. observeQuery then rebuilds the grid and adapter and observes the query's init state, data
 * and view state. A coroutine collecting the view model's deletable events reloads the same query
 * when the emitted type matches the one stored for it.
 */
package app.collection

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapterimage.AdapterImageSizer
import app.components.toPvrVariant
import app.di3.TranslationService
import app.layout.SpacingItemDecoration2
import app.series.SeriesLabelProvider
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.getDeletableTypeForReminder
import app.norvator.tv.norvator.tvapi.library.collection.CollectionAdapter
import app.norvator.tv.norvator.tvapi.library.collection.CollectionViewModel
import app.ui.viewScope
import app.ui.imageoverlay.matchParent
import app.util.space
import app.util.getSpaceDouble
import app.util.spaceHalf
import app.util.getSpaceQuadruple
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R

/**
 * The view model is keyed by the ViewModelStoreOwner passed to bind, so views bound with the same
 * owner get the same CollectionViewModel instance.
 */
class NavAssetsView(context: Context) : FrameLayout(context) {

    @Inject
    lateinit var seriesVodSubtitleProvider: SeriesLabelProvider

    @Inject
    lateinit var translator: TranslationService

    /**
     * Set in bind; must be assigned before loadCollection, which adds and removes observers with
     * it.
     */
    private lateinit var lifecycleOwner: LifecycleOwner
    private lateinit var collectionViewModel: CollectionViewModel
    private lateinit var filterComponent: LibraryFilterComponent

    /**
     * Replaced with a new adapter on every load by setupGrid; callbacks read this property when
     * they run, so they reach the newest adapter.
     */
    private var pagedAdapter: CollectionAdapter? = null

    init {
        // Injection has to come first, because the translator is used two lines below to fill the
        // empty-state text.
        ExApplication.AppComponentAccessor.component().inject(this)

        inflate(context, R.layout.empty_recycler_view, this).matchParent()
        findViewById<TextView>(R.id.empty_view)!!.text = translator.translate("sg.ui.library.no_data")
    }

    fun bind(collectionRow: CollectionRow, imageType: AdapterImageType, component: NavigationComponent, viewModelStoreOwner: ViewModelStoreOwner, lifecycleOwner: LifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner

        observeDeletables()

        collectionViewModel = ViewModelProvider(viewModelStoreOwner, ExApplication.AppComponentAccessor.viewModelFactory()).get(CollectionViewModel::class.java)
        filterComponent = createFilterComponent(collectionRow, imageType)
        component.mainComponent.toPvrVariant()

        // A row whose filter has no query returns here, leaving the grid without an adapter and
        // nothing observed.
        loadCollection(filterComponent.query ?: return)
    }

    private fun createFilterComponent(row: CollectionRow, adapterImageType: AdapterImageType): LibraryFilterComponent {
        return LibraryFilterComponent(
                row.title,
                row.label,
                row.query,
                row.queryParams,
                adapterImageType
        )
    }

    // Reloads the collection whenever the deletable type of the current query is emitted.
    private fun observeDeletables() {
        viewScope(this).launch {
            collectionViewModel.deletableEvent.collect(FilterCollector())
        }
    }

    private fun setupGrid() {
        val adapterImageType = filterComponent.imageType
        val screenWidth = context.resources.displayMetrics.widthPixels
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!
        // The span count is the sizer's scale for this screen width and image type, truncated to
        // an integer.
        val spanCount = AdapterImageSizer.regularScale(screenWidth, adapterImageType).toInt()
        recyclerView.layoutManager = GridLayoutManager(context, spanCount)

        val sp4 = context.getSpaceDouble()
        val sp2 = context.spaceHalf()
        val sp1 = context.space()
        val sp16 = context.getSpaceQuadruple()
        // The third spacing argument keeps its default value.
        val spaceItemDecoration = SpacingItemDecoration2(sp2, sp16, insideHorizontalPadding = sp1)
        // setupGrid runs on every load, so older decorations are cleared first; otherwise spacing
        // would stack on each reload.
        while (recyclerView.itemDecorationCount > 0) recyclerView.removeItemDecorationAt(0)
        recyclerView.addItemDecoration(spaceItemDecoration)

        // Side padding is the double spacing minus the half spacing; for example, 16 and 4 pixels
        // would give 12 pixels on the left and right, keeping top and bottom unchanged.
        val padding = sp4 - sp2
        recyclerView.setPadding(padding, recyclerView.paddingTop, padding, recyclerView.paddingBottom)

        val adapterType = AdapterType.GRID
        val imageSizer = AdapterImageSizer(
                adapterImageType = adapterImageType,
                context = context,
                screenWidth = screenWidth
        )

        this.pagedAdapter = CollectionAdapter(
                imageType = adapterImageType,
                adapterType = adapterType,
                assetsItemSizeFinder = imageSizer,
                actions = seriesVodSubtitleProvider)

        recyclerView.adapter = pagedAdapter
    }

    private fun observeQuery(query: String) {
        setupGrid()

        // Each init-state emission drops the data observers for this query and observes the data
        // again, so one observer feeds submitList after each init signal.
        collectionViewModel.getCollectionInitState(query)?.observe(lifecycleOwner, Observer {
            collectionViewModel.getCollectionData(query)?.removeObservers(lifecycleOwner)
            collectionViewModel.getCollectionData(query)?.observe(lifecycleOwner, Observer {
                pagedAdapter?.submitList(it)
            })
        })

        // Errors are only logged; the empty label shows only for Empty and the progress bar only
        // for Loading, so both are hidden for every other state.
        collectionViewModel.getCollectionViewState(query)?.observe(lifecycleOwner, Observer {
            when (it) {
                is ViewState.ThrowableError -> Log.w(TAG, it.throwable)
                is ViewState.NorvatorError -> Log.w(TAG, it.norvatorError.message)
                else -> Unit
            }
            findViewById<TextView>(R.id.empty_view)!!.visibility = if (it is ViewState.Empty) View.VISIBLE else View.GONE
            findViewById<ContentLoadingProgressBar>(R.id.progress_bar)!!.visibility = if (it is ViewState.Loading) View.VISIBLE else View.GONE
        })
    }

    /**
     * Bridges the deletable flow to onDeletableChanged for the coroutine started in
     * observeDeletables.
     */
    private inner class FilterCollector : FlowCollector<DeletableType> {
        override suspend fun emit(value: DeletableType) {
            onDeletableChanged(value)
        }

        private suspend fun onDeletableChanged(it: DeletableType?) {
            val query = filterComponent.query ?: return
            // Reloads only if the emitted type equals the one stored for the current query; a null
            // query or another type is ignored.
            if (collectionViewModel.deletableType[query] == it) loadCollection(query)
        }
    }

    private fun loadCollection(query: String) {
        // Init-state and view-state observers are removed before observeQuery adds them again, so
        // repeated loads do not stack duplicate observers.
        collectionViewModel.getCollectionInitState(query)?.removeObservers(lifecycleOwner)
        collectionViewModel.getCollectionViewState(query)?.removeObservers(lifecycleOwner)
        collectionViewModel.applyFilterComponent(filterComponent)
        collectionViewModel.isSeriesGrouped = { pagedAdapter?.setSeriesGrouped(it) }
        collectionViewModel.playlistParams = { pagedAdapter?.setPlaylist(it) }
        // When the setter gets null, the stored type falls back to
        // getDeletableTypeForReminder(query), but the adapter is marked deletable only for a
        // non-null value.
        collectionViewModel.deletableTypeSetter[query] = {
            collectionViewModel.deletableType[query] = it ?: getDeletableTypeForReminder(query)
            pagedAdapter?.setDeletable(it != null)
        }
        observeQuery(query)
    }

    companion object {
        private const val TAG = "NavAssetsView"
    }
}
