/*
 * Keeps a paged asset list for each library collection and rebuilds it whenever a resume event
 * arrives. applyFilterComponent passes library filters to refreshFilter, which resets that
 * collection's state holders and starts a coroutine. On each resume event, the coroutine may fetch
 * collection rows, then builds a CollectionDataSourceFactory and stores a new paged list under the
 * collection name. Callers read the results through the name-keyed getters, and getCollectionData
 * returns null until the first resume event has been handled.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import app.components.BooleanLiveData
import app.series.SeriesLabelProvider
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.LibraryCollection
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.components.FilterComponent
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import app.norvator.tv.norvator.model.tvapi.getData
import app.tvapi.TvApi
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class CollectionViewModel(
    private val transaction: TvApi,
    private val resumeProcessEvent: Flow<Unit>,
    private val _deletableEvent: MutableSharedFlow<DeletableType>,
    private val preferredLocale: StateFlow<Locale>,
    val seriesVodSubtitleProvider: SeriesLabelProvider
) : ViewModel() {

    /**
     * Each resume event replaces the entry with a new LiveData, so observers of the previous
     * instance keep seeing the old list.
     */
    private val collectionDataResults = LinkedHashMap<String, LiveData<PagedList<ShortAsset>>>()
    private val initState = LinkedHashMap<String, BooleanLiveData<Boolean>>()
    /**
     * Read when each factory is built, so reassigning it affects only factories built on later
     * resume events.
     */
    var isSeriesGrouped: (isSeriesGrouped: Boolean) -> Unit = {}
    var playlistParams: (String) -> Unit = {}
    val deletableType: MutableMap<String, DeletableType> = LinkedHashMap()
    val deletableEvent: Flow<DeletableType> = _deletableEvent

    /**
     * Returns a snapshot of the current value; later locale changes are not pushed through this
     * call.
     */
    fun getPreferredLocale(): Locale = preferredLocale.value

    /**
     * Returns null until refreshFilter has built a paged list for this name.
     */
    fun getCollectionData(collectionName: String) = collectionDataResults[collectionName]
    fun getCollectionInitState(collectionName: String) = initState[collectionName]
    fun getCollectionViewState(collectionName: String): LiveData<ViewState<Unit>>? = viewState[collectionName]
    /**
     * Handed to every data source factory, which receives the whole map.
     */
    val deletableTypeSetter: MutableMap<String, (newDeletableType: DeletableType) -> Unit> = LinkedHashMap()
    private val secondFilterCollectionRows = MutableLiveData<ViewState<List<CollectionRow>>>()
    val secondFilterCollectionViewState: LiveData<ViewState<List<CollectionRow>>> = secondFilterCollectionRows
    /**
     * The key type is Any, but only collection names are used as keys.
     */
    private val refreshJobs = HashMap<Any, Job?>()
    /**
     * Holds only the most recently built factory across all collections.
     */
    private lateinit var collectionAssetDataSourceFactory: CollectionDataSourceFactory

    private fun refreshFilter(filterComponent: LibraryFilterComponent, isLibraryFilter: Boolean) {
        // A filter with no query returns without creating any state or job.
        val collectionName = filterComponent.query ?: return
        // Fresh holders replace any earlier ones before the job starts, so previous observers of
        // these entries are detached.
        initState[collectionName] = BooleanLiveData()
        viewState[collectionName] = BooleanLiveData()
        var newFilterComponent = filterComponent

        // Jobs are keyed by the collection name, so applying any component for the same
        // collection again cancels its earlier resume collector instead of running two.
        refreshJobs[collectionName]?.cancel()
        // The paged data source is rebuilt every time the process resumes
        refreshJobs[collectionName] = viewModelScope.launch {
            // Each emission runs the whole block again: an optional rows fetch, then a new factory
            // and paged list.
            resumeProcessEvent.collect {
                if (isLibraryFilter) {
                    // Without isLibraryFilter, no rows are fetched and paging uses the filter's
                    // own query and params.
                    getData(
                        transaction.getLibraryCollectionRows(
                            LibraryCollection(
                                collectionName,
                                filterComponent.imageType,
                                filterComponent.queryParams,
                                null,
                                null
                            )
                        )
                    )?.let {
                        // The rows are posted even when the list is empty.
                        secondFilterCollectionRows.postValue(ViewState.Populated(it.collections))
                        // Once rows are fetched, paging uses the first row's query and params. If
                        // getData yields null or no rows, the last built filter (initially the
                        // original) is reused.
                        if (it.collections.isNotEmpty()) {
                            // For example, a filter with query "movies" whose first row has query
                            // "q1" pages "q1", while the state maps stay keyed by "movies".
                            newFilterComponent = buildLibraryFilter(filterComponent, it.collections)
                        }
                    }
                }
                // If the effective query is null, no list is built and the init state is never set
                // to true.
                newFilterComponent.query?.let { filterQuery ->
                    CollectionDataSourceFactory(
                        transaction,
                        collectionName,
                        viewState,
                        filterQuery,
                        newFilterComponent.queryParams,
                        viewModelScope,
                        isSeriesGrouped,
                        playlistParams,
                        deletableTypeSetter
                    ).also {
                        collectionAssetDataSourceFactory = it
                        // Builds pages of 20 items from the new factory.
                        collectionDataResults[collectionName] = LivePagedListBuilder(it, 20).build()
                        // Signals readiness under the original collection name, which matches the
                        // keys used above.
                        filterComponent.query?.let { initState[it]?.postValue(true) }
                    }
                }
            }
        }
    }

    /**
     * Keeps the title, label and image type, and takes the query and params from the first row;
     * callers must pass a non-empty list.
     */
    private fun buildLibraryFilter(
        filterComponent: LibraryFilterComponent,
        collectionRows: List<CollectionRow>
    ) = LibraryFilterComponent(
        title = filterComponent.title,
        label = filterComponent.label,
        query = collectionRows[0].query,
        queryParams = collectionRows[0].queryParams,
        imageType = filterComponent.imageType
    )

    /**
     * Declared after refreshFilter, but it is a property, so it is initialised at construction,
     * before any method can be called.
     */
    private val viewState = LinkedHashMap<String, MutableLiveData<ViewState<Unit>>>()
    /**
     * Any component other than LibraryFilterComponent is ignored, and isLibraryFilter defaults to
     * false.
     */
    fun applyFilterComponent(filterComponent: FilterComponent, isLibraryFilter: Boolean = false) {
        when (filterComponent) {
            is LibraryFilterComponent -> refreshFilter(filterComponent, isLibraryFilter)
            else -> Unit
        }
    }

}
