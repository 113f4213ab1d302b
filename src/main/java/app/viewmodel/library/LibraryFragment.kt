/*
 * Shows a library screen: it asks the view model for the library named by the main navigation,
 * then reacts to each loaded state. It picks the collection whose key matches the navigation's
 * library root. If that collection is grouped by owner, it shows owner content; otherwise it shows
 * the collection's rows in a recycler with filter chips. The adapter and the chosen collection are
 * held in fields and live only as long as the view. The view model's owner flags are set before
 * owner data is loaded.
 */
package app.viewmodel.library

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.LibraryCollection
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.ViewState.Empty
import app.norvator.tv.norvator.model.tvapi.ViewState.NoResults
import app.norvator.tv.norvator.model.tvapi.ViewState.Populated
import app.norvator.tv.norvator.model.tvapi.ViewState.NorvatorError
import app.norvator.tv.norvator.model.tvapi.ViewState.ThrowableError
import app.norvator.tv.norvator.model.tvapi.components.LibraryComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.model.tvapi.components.TopComponent
import app.base2.ComponentFragment
import kotlinx.android.synthetic.main.fragment_library.*
import app.layout.SpacingItemDecoration2
import nl.wellaria.vlaanderen.R
import app.ui.ViewModelFactoryProvider2
import app.ui.observeLiveData
import java.util.Locale

class LibraryFragment : ComponentFragment<LibraryComponent>() {

    /**
     * The view model is built by ViewModelFactoryProvider2 and scoped to this fragment, so it
     * outlives the view and its loaded states survive view recreation.
     */
    private val libraryViewModel: LibraryViewModel by viewModels(factoryProducer = ViewModelFactoryProvider2)
    /**
     * Created the first time collection rows arrive with a name, then reused for later updates;
     * cleared in onDestroyView so the next view builds a fresh one bound to its own
     * viewLifecycleOwner.
     */
    private var adapter: LibraryCollectionAdapter? = null

    /**
     * Stays null when no library row's key matches the navigation's library root.
     */
    private var currentLibraryCollection: LibraryCollection? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The request starts before the layout is inflated; its results are only handled once
        // observeLibraryRows registers in onViewCreated.
        requestLibraryContent()
        return inflater.inflate(R.layout.fragment_library, container, false)
    }

    override fun onDestroyView() {
        // The recycler drops its adapter before the view goes, and the field is cleared
        // afterwards, so no adapter holding the old view lifecycle is kept.
        library_recycler_view.adapter = null
        super.onDestroyView()
        adapter = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeLibraryRows()
    }

    private fun selectOwnerFromIntent() {
        // Missing activity, intent or extra, or a blank value, skips the whole owner selection.
        val selectedOwner = activity?.intent?.getStringExtra("selected_owner_filter")
        if (!selectedOwner.isNullOrBlank()) {
            val ownerFilter = activity?.intent?.getStringExtra("selected_owner_filter")
            // Consume the filter so it is applied only once
            activity?.intent?.putExtra("selected_owner_filter", "")
            // The filter must equal an owner component's id exactly; the extra has already been
            // cleared even when nothing matches.
            val component = getOwnerComponents()?.firstOrNull { ownerFilter == it.id }
            if (component != null) {
                openOwnerComponent(component.id)
            }
        }
    }

    private fun buildFilterComponents(
        collectionRows: LibraryCollectionRows,
        query: String = ""
    ): Pair<LibraryFilterComponent, List<LibraryFilterComponent>> {
        // The "All" entry carries the given query (empty by default) with no label or query
        // params, and it always ends up first in the list.
        val allItem = LibraryFilterComponent(
            title = translator.translate("sg.ui.action.all").orEmpty().capitalize(Locale.getDefault()),
            label = null,
            query = query,
            queryParams = null,
            imageType = AdapterImageType.PORTRAIT
        )
        
        val libraryCollectionNames = collectionRows.collections.map {
            // A row whose query is null or blank passes through copyRowWithLimit with a null limit
            // before its fields are read. The image type still comes from the original row,
            // falling back to the rows' shared type.
            val collection = if (it.query.isNullOrBlank()) libraryViewModel.copyRowWithLimit(it, null) else it
            LibraryFilterComponent(
                title = findCategoryValue(collection),
                label = collection.label,
                query = collection.query,
                queryParams = collection.queryParams,
                imageType = it.imageType ?: collectionRows.imageType
            )
        }
        
        // Result example: rows A and B give [All, A, B]; the pair's first element is that same All
        // instance.
        val names = libraryCollectionNames.toMutableList().apply {
            add(0, allItem)
        }
        
        return Pair(allItem, names)
    }

    private fun updateTopComponents(ownerCollectionRows: List<CollectionRow>) {
        val topComponents = ownerCollectionRows.map {
            // Each owner row becomes one top component, with a null owner or title turned into an
            // empty string, and every component shares the current navigation's main component.
            TopComponent(it.owner ?: "", it.title ?: "", it.title, null, getCurrentNavigationComponent().mainComponent)
        }
        setOwnerComponents(topComponents)
        // This must follow setOwnerComponents, because the intent filter is matched against the
        // components just set.
        selectOwnerFromIntent()
    }

    private fun observeOwnerCollection(libraryCollection: LibraryCollection) {
        libraryViewModel.isOwnerFilter = true
        setLibraryCollection(libraryCollection)
        libraryViewModel.getOwnersViewState().observe(viewLifecycleOwner, Observer {
            when (it) {
                is Populated -> {
                    // The first owner pair whose row owner equals the current navigation id is
                    // used, with a null owner compared as an empty string. Its first value becomes
                    // the current owner and its row's collection is loaded and observed; with no
                    // match nothing happens.
                    val data = it.data.find { collectionRow ->
                        (getCurrentNavigationComponent().id == (collectionRow.second.owner ?: ""))
                    }
                    if (data != null) {
                        libraryViewModel.currentOwner.postValue(data.first)
                        observeCollectionState(data.second.collection)
                    }
                }
                else -> Unit
            }
        })
    }

    // Without a title, the value following the category key in the comma-separated query is used
    private fun findCategoryValue(collectionRow: CollectionRow): String {
        // Example: with a blank title and the query "genre,category,drama", the split gives index
        // 1 and the result is "drama". A query ending in "category" gives an empty string. A
        // non-blank title always wins, and a null query falls back to the title or an empty
        // string.
        return collectionRow.query?.let {
            if (collectionRow.title.isNullOrBlank()  && it.isNotBlank()) {
                val split = it.split(",")
                val categoryIndex = split.indexOf(CATEGORY_KEY)
                if ((categoryIndex + 1) in 0..split.lastIndex) split[categoryIndex + 1] else ""
            } else {
                collectionRow.title
            }
        } ?: collectionRow.title ?: ""
    }

    private fun setLibraryCollection(libraryCollection: LibraryCollection) {
        libraryViewModel.loadCollectionsForLibrary(libraryCollection)
    }


    private fun logEmptyResponse() {
        Log.e("LIBRARY_FRAGMENT", "Empty response for library request.")
    }

    private fun createAdapter(c: LibraryCollectionRows, collectionName: String?) {
        // A null collection name leaves the adapter null, so setupRecyclerView attaches no
        // adapter.
        collectionName?.let {
            adapter = LibraryCollectionAdapter(
                translator,
                it,
                c.imageType,
                libraryViewModel,
                viewLifecycleOwner,
                libraryViewModel.seriesVodSubtitleProvider,
                { libraryFilterComponent ->
                    val pair = buildFilterComponents(c)
                    showFilter(libraryFilterComponent, pair.second)
                },
                {
                    // Opens the clicked row's owner and then posts NoResults to the owner state.
                    openOwnerComponent(it.second.owner!!)
                    libraryViewModel.ownerViewState.postValue(NoResults())
                }
            ).apply {
                // Seeds the new adapter with owners that may already have loaded before it
                // existed; later owner updates reach it through observeOwnerAndContent.
                libraryViewModel.getOwnersViewState().value?.let {
                    if (it is Populated) {
                        it.data?.let { data -> setOwners(data) }
                    }
                }
            }
        }
    }

    private fun selectCurrentCollection(libraryRows: List<CollectionRow>) {
        // Without a navigation, libraryRoot is null and only a row with a null key would match.
        val collectionRow = libraryRows.find { it.key == getMainUiNavigation()?.libraryRoot }
        currentLibraryCollection = collectionRow?.collection

        currentLibraryCollection?.let {
            applyLibraryCollection(it)
        }
    }

    private fun requestLibraryContent() {
        // With no main navigation, no library is requested and the screen stays empty.
        getMainUiNavigation()?.let {
            libraryViewModel.loadLibrary(it.libraryName)
        }
    }

    private fun bindFilters(collectionRows: LibraryCollectionRows) {
        val pair = buildFilterComponents(collectionRows)
        // The removed-collection state is handed to the filter component alongside the All entry
        // and the full list.
        initFilterComponent(pair.first, pair.second, libraryViewModel.getRemovedCollectionViewState())
    }

    private fun observeCollectionState(currentLibraryCollection: LibraryCollection?) {
        // The load is requested even for a null collection, but observing only happens for a
        // non-null one. The states are keyed by its name, or by an empty string if the name is
        // null.
        libraryViewModel.loadLibraryCollectionRows(currentLibraryCollection)
        currentLibraryCollection?.let {
            // Each call registers another observer on the view lifecycle; a null state source
            // means nothing is observed.
            libraryViewModel.getCollectionsViewState(it.name.orEmpty())?.observe(viewLifecycleOwner, Observer { state ->
                when (state) {
                    is Populated -> {
                        showCollectionRows(state.data, it.name)
                    }
                    is ThrowableError -> {
                        state.throwable.printStackTrace()
                    }
                    is NorvatorError -> {
                        Log.e("LIBRARY_FRAGMENT", state.norvatorError.message)
                    }
                    is Empty -> {
                        logEmptyResponse()
                    }
                    else -> Unit
                }
            })
        }
    }

    private fun observeLibraryRows() {
        observeLiveData(libraryViewModel.libraryViewState) { state: ViewState<List<CollectionRow>> ->
            when (state) {
                is Populated -> {
                    selectCurrentCollection(state.data)
                }
                is ThrowableError -> {
                    state.throwable.printStackTrace()
                }
                is NorvatorError -> {
                    Log.e("LIBRARY_FRAGMENT", state.norvatorError.message)
                }
                is Empty -> {
                    logEmptyResponse()
                }
                else -> Unit
            }
        }
    }

    private fun applyLibraryCollection(libraryCollection: LibraryCollection) {
        val libraryRoot = getMainUiNavigation()?.libraryRoot ?: ""
        // Owner mode applies when any grouping value contains OWNER; a null grouping or no match
        // falls through to plain collection rows.
        if (libraryCollection.grouping?.any { it.value.contains(OWNER) } == true) {
            libraryViewModel.showOwners = true
            // Away from the library root only the selected owner's collection is shown; at the
            // root the rows are shown together with owner tabs.
            if (libraryRoot != getCurrentNavigationComponent().id) {
                observeOwnerCollection(libraryCollection)
            } else {
                observeOwnerAndContent(libraryCollection)
            }
        } else {
            observeCollectionState(libraryCollection)
        }
    }

    private fun observeOwnerAndContent(libraryCollection: LibraryCollection) {
        // Rows are observed first, then the owner load is started, so the owner lists arriving
        // later can be pushed into an adapter that may already exist.
        observeCollectionState(libraryCollection)
        setLibraryCollection(libraryCollection)
        libraryViewModel.ownerCollectionsViewState.observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                is Populated -> {
                    updateTopComponents(state.data)
                }
                else -> Unit
            }
        })
        libraryViewModel.getOwnersViewState().observe(viewLifecycleOwner, Observer { state ->
            when (state) {
                is Populated -> {
                    // The adapter may still be null here; the owners are then applied in
                    // createAdapter from the state's current value.
                    adapter?.setOwners(state.data)
                }
                is ThrowableError -> {
                    state.throwable.printStackTrace()
                }
                is NorvatorError -> {
                    Log.e("LIBRARY_FRAGMENT", state.norvatorError.message)
                }
                is Empty -> {
                    logEmptyResponse()
                }
                else -> Unit
            }
        })
    }

    private fun setupRecyclerView() {
        // A later update of the same view keeps its layout manager, adapter and one spacing
        if (library_recycler_view.itemDecorationCount == 0) {
            library_recycler_view.layoutManager = LinearLayoutManager(context)
            library_recycler_view.setHasFixedSize(true)
            library_recycler_view.addItemDecoration(SpacingItemDecoration2(topPadding = 0))
        }
        // The check compares identity, so the same adapter is not reassigned and the recycler
        // keeps its current views.
        if (library_recycler_view.adapter !== adapter) {
            library_recycler_view.adapter = adapter
        }
    }

    private fun showCollectionRows(collectionRows: LibraryCollectionRows, collectionName: String?) {
        if (adapter == null) {
            // The adapter is built only once per view, so its name and image type come from the
            // first rows received.
            createAdapter(collectionRows, collectionName)
        }
        setupRecyclerView()
        bindFilters(collectionRows)
        // Filters are rebound and the whole list is redrawn on every new rows state, since no
        // finer change information is tracked.
        adapter?.notifyDataSetChanged()
    }

    companion object {
        /**
         * CATEGORY_KEY marks, in a comma-separated query, the entry that comes just before the
         * category value; OWNER is the grouping text that switches on owner mode.
         */
        private const val CATEGORY_KEY = "category"
        private const val OWNER = "owner"
    }
}
