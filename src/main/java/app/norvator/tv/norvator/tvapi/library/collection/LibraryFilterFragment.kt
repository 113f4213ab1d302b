/*
 * Shows the assets of the active library filter as a grid whose column count comes from the screen
 * width and the filter's image type. onCreateView first gets the CollectionViewModel and applies
 * the active filter to it. onViewCreated then builds the adapter before wiring view-model
 * callbacks that write into it. Paged data arrives in two steps: each init-state emission swaps
 * which collection LiveData is observed. A separate view state toggles the empty and progress
 * views, and second-filter rows are mapped into day filters with relative date labels.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.ComponentFragment
import app.layout.SpacingItemDecoration2
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.LibraryComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.ui.membericon.DateLabelFormatter
import app.util.space
import app.util.getSpaceDouble
import app.util.getSpaceQuadruple
import adapterimage.AdapterImageSizer
import nl.wellaria.vlaanderen.R
import org.joda.time.LocalDate
import java.text.SimpleDateFormat

class LibraryFilterFragment : ComponentFragment<LibraryComponent>() {

    /**
     * The active filter's label is used when a filter is set; otherwise the id of the current
     * navigation component is used.
     */
    override fun getCurrentPageId(): String {
        return getActiveFilterComponent()?.label ?: getCurrentNavigationComponent().id
    }

    private lateinit var pagedAdapter: CollectionAdapter

    private lateinit var collectionViewModel: CollectionViewModel

    private fun setupRecyclerView() {
        // Returns early, leaving the layout manager and pagedAdapter unset, when the active filter
        // is not a LibraryFilterComponent.
        val filterComponent = getActiveFilterComponent() as? LibraryFilterComponent ?: return
        val screenWidth = requireContext().resources.displayMetrics.widthPixels
        // toInt drops any fraction, so a scale result of 3.9 gives a 3-column grid.
        val spanCount: Int = AdapterImageSizer.regularScale(screenWidth, filterComponent.imageType).toInt()
        val layoutManager = GridLayoutManager(context, spanCount)
        requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.layoutManager = layoutManager

        val horizontalMarginHalf = requireContext().getSpaceDouble()
        val horizontalMargin = requireContext().getSpaceQuadruple()
        val verticalSpace = requireContext().space()

        pagedAdapter = CollectionAdapter(
            filterComponent.imageType,
            AdapterType.GRID,
            AdapterImageSizer(filterComponent.imageType, requireContext(), screenWidth = screenWidth),
            collectionViewModel.seriesVodSubtitleProvider
        )
        requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.addItemDecoration(
            SpacingItemDecoration2(horizontalMarginHalf, horizontalMargin, topPadding = verticalSpace)
        )
        requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.adapter = pagedAdapter
    }

    /**
     * The whole input must match, so trailing text fails; only the digit shape is checked, not
     * month or day ranges.
     */
    private fun isValidDate(input: String): Boolean {
        return input.matches(Regex(DATE_FORMAT_REGEX))
    }

    /**
     * Each row's label is its first labelParams entry when that list is non-empty, otherwise its
     * title, or an empty string. Date-shaped labels are rewritten as relative dates in the
     * preferred locale, and every resulting filter uses the PORTRAIT image type whatever the row
     * held.
     */
    private fun mapToFilterComponents(collectionRows: List<CollectionRow>): List<LibraryFilterComponent> {
        return collectionRows.map {
            val locale = collectionViewModel.getPreferredLocale()
            val formatter = SimpleDateFormat("yyyy-MM-dd", locale)
            var dateOrLabel = it.labelParams?.takeIf(List<String>::isNotEmpty)?.get(0) ?: it.title.orEmpty()
            if (isValidDate(dateOrLabel)) {
                // SimpleDateFormat is lenient by default, so a shape-matched string with an
                // out-of-range month or day rolls over instead of failing to parse.
                formatter.parse(dateOrLabel).let {
                    dateOrLabel = with(DateLabelFormatter) {
                        // Joda's LocalDate built from epoch millis uses the default time zone, and
                        // the relative label uses the "EEE. d MMM." pattern.
                        LocalDate(it.time).formatRelativeDate(
                            SimpleDateFormat("EEE. d MMM.", locale),
                            false
                        )
                    }
                }
            }
            LibraryFilterComponent(
                it.title,
                dateOrLabel,
                it.query,
                it.queryParams,
                AdapterImageType.PORTRAIT
            )
        }.toMutableList()
    }

    private fun initViewModel() {
        // Without an active filter no view model is created, which the isInitialized check in
        // onViewCreated relies on.
        val activeFilter = this.getActiveFilterComponent() ?: return
        // Scoping the provider to this fragment keeps the same view model across view recreation,
        // and the active filter is applied again on each onCreateView.
        collectionViewModel = ViewModelProvider(this, ExApplication.getViewModelFactory())
            .get(CollectionViewModel::class.java)
            .apply {
                applyFilterComponent(activeFilter, true)
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Runs before the layout is inflated, so the view model exists when setupRecyclerView
        // reads seriesVodSubtitleProvider.
        initViewModel()
        return inflater.inflate(R.layout.fragment_library, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        resetToolbar()
        // Detaching the adapter means the RecyclerView no longer references it once the view is
        // gone.
        requireView().findViewById<RecyclerView>(R.id.recycler_view)!!.adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        val activeFilter = getActiveFilterComponent()
        if (activeFilter != null) {
            // Callbacks and paged data are wired only for filters that carry a query.
            activeFilter.query?.let { query ->
                collectionViewModel.isSeriesGrouped = {
                    pagedAdapter.setSeriesGrouped(it)
                }
                collectionViewModel.playlistParams = {
                    pagedAdapter.setPlaylist(it)
                }
                // The deletable setter is stored per query, and any non-null value switches the
                // adapter into deletable mode.
                collectionViewModel.deletableTypeSetter[query] = {
                    val deletable = it != null
                    pagedAdapter.setDeletable(deletable)
                }
                var observedData: LiveData<*>? = null
                // Either getter may return null, in which case nothing is observed for that query.
                collectionViewModel.getCollectionInitState(query)?.observe(viewLifecycleOwner) {
                    // Each emission brings a new paged list; the previous one is let go.
                    observedData?.removeObservers(viewLifecycleOwner)
                    observedData = collectionViewModel.getCollectionData(query)?.also { data ->
                        data.observe(viewLifecycleOwner) { assetList ->
                            pagedAdapter.submitList(assetList)
                        }
                    }
                }
            }
        }
        // Reading collectionViewModel before it is initialized would throw, so the rest of setup
        // is skipped when initViewModel returned early.
        if (!::collectionViewModel.isInitialized) return
        collectionViewModel.secondFilterCollectionViewState.observe(viewLifecycleOwner) {
            when (it) {
                is ViewState.Populated<*> -> {
                    // The first mapped row is passed to initDayFilter as the starting day,
                    // together with the full list.
                    val filters = mapToFilterComponents(it.data as List<CollectionRow>)
                    initDayFilter(filters[0], filters)
                }
                is ViewState.ThrowableError -> {
                    // Errors are only logged, and the grid keeps whatever it showed before.
                    Log.w(TAG, it.throwable)
                }
                is ViewState.NorvatorError -> {
                    Log.w(TAG, it.norvatorError.message)
                }
                else -> {
                }
            }
        }
        val activeFilter1 = getActiveFilterComponent()
        if (activeFilter1 != null) {
            activeFilter1.query?.let { query ->
                collectionViewModel.getCollectionViewState(query)?.observe(viewLifecycleOwner, { viewState ->
                    when (viewState) {
                        is ViewState.ThrowableError -> {
                            Log.w(TAG, viewState.throwable)
                        }
                        is ViewState.NorvatorError -> {
                            Log.w(TAG, viewState.norvatorError.message)
                        }
                        else -> {
                        }
                    }
                    // Each of the two views is visible only in its own state, so populated and
                    // error states hide both.
                    requireView().findViewById<TextView>(R.id.empty_view)!!.isVisible = viewState is ViewState.Empty
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.progress_bar)!!.isVisible = viewState is ViewState.Loading
                })
            }
        }
    }

    companion object {
        private const val TAG = "TvApiLibraryFilter"
        private const val DATE_FORMAT_REGEX = "([0-9]{4})-([0-9]{2})-([0-9]{2})"
    }
}
