/*
 * Loads a library screen's data from TvApi and publishes it as ViewState LiveData at three levels:
 * library rows, per-collection rows keyed by collection name, and per-row asset carousels keyed by
 * getRowKey. loadLibrary registers an empty LiveData for each named collection.
 * loadLibraryCollectionRows fills one of those entries and registers an asset LiveData for each of
 * its rows. loadCollectionRow then fetches assets into those entries, so the getters return null
 * for keys no earlier load has registered. A separate owner path refetches a collection grouped by
 * owner, pairs its rows with fetched asset owners, and forwards owner clicks from an Rx Observable
 * into ownerViewState.
 */
package app.viewmodel.library

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.di.prefs.BaseUrlHelper
import app.di3.AppComponent
import app.series.SeriesLabelProvider
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.LibraryCollection
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.norvator.tv.norvator.model.tvapi.QueryParams
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.model.tvapi.handleViewState
import app.tvapi.TvApi
import kotlinx.coroutines.launch
import io.reactivex.rxkotlin.addTo

/**
 * ViewModel for the Library screen.
 */
class LibraryViewModel(
    val seriesVodSubtitleProvider: SeriesLabelProvider,
    private val dp: AppComponent,
    private val baseUrlHelper: BaseUrlHelper,
    private val transaction: TvApi
) : ViewModel() {
    /**
     * Holds the subscriptions made by subscribeOwnerClicks so that onCleared can dispose of them.
     */
    private val compositeDisposable = io.reactivex.disposables.CompositeDisposable()
    var currentOwner = MutableLiveData<AssetOwner>()
        private set
    private val mutableLibraryViewState = MutableLiveData<ViewState<List<CollectionRow>>>()
    val libraryViewState: LiveData<ViewState<List<CollectionRow>>> get() = mutableLibraryViewState
    /**
     * Keyed by collection name. Entries are created only by loadLibrary and
     * loadCollectionsForLibrary, and re-registering a name replaces the LiveData, so observers of
     * the old instance stop receiving updates.
     */
    private val mutableCollectionsViewState = mutableMapOf<String, MutableLiveData<ViewState<LibraryCollectionRows>>>()
    /**
     * Keyed by getRowKey, with entries created in loadLibraryCollectionRows. For a key that was
     * never registered, the null-safe posts in loadAssetsForRow do nothing.
     */
    private val mutableCollectionAssets = mutableMapOf<String, MutableLiveData<ViewState<NextAssetsModel>>>()
    /**
     * Holds the same LibraryCollectionRows objects that were posted as Populated. It is read by
     * getLibraryCollectionRowsByName and mutated by removeCollectionRow.
     */
    private var libraryCollectionRows = mutableMapOf<String, LibraryCollectionRows>()
    private val ownersViewState = MutableLiveData<ViewState<List<Pair<AssetOwner, CollectionRow>>>>()
    fun getOwnersViewState(): LiveData<ViewState<List<Pair<AssetOwner, CollectionRow>>>> = ownersViewState
    private val ownerCollectionRows = MutableLiveData<ViewState<List<CollectionRow>>>()
    val ownerCollectionsViewState: LiveData<ViewState<List<CollectionRow>>> get() = ownerCollectionRows
    val ownerViewState = MutableLiveData<ViewState<Pair<AssetOwner, CollectionRow>>>()
    private val removedCollectionViewState = MutableLiveData<CollectionRow>()
    fun getRemovedCollectionViewState(): LiveData<CollectionRow> = removedCollectionViewState

    // Owner-related state
    var isOwnerFilter: Boolean = false
    var showOwners: Boolean = false

    private fun postOwnerSelection(ownerPair: Pair<AssetOwner, CollectionRow>) {
        // Uses postValue, so this works whatever thread the click Observable emits on.
        ownerViewState.postValue(ViewState.Populated(ownerPair))
    }

    private fun logError(throwable: Throwable) {
        throwable.printStackTrace()
    }

    // --- Owner methods ---

    private fun buildOwnerCollection(lib: LibraryCollection) = LibraryCollection(
        name = lib.name,
        imageType = lib.imageType,
        params = QueryParams(
            sort = lib.params?.sort,
            limit = lib.params?.limit,
            group = lib.grouping?.find { it.value.contains("owner") }?.value
        ),
        sorting = lib.sorting,
        grouping = lib.grouping
    )

    /**
     * Fetches one page of assets into the LiveData registered under rowKey. A null result from
     * handleViewState ends the load without any further post from here.
     */
    private fun loadAssetsForRow(query: String, sort: String?, limit: Int, rowKey: String) {
        viewModelScope.launch {
            val assetsViewState = mutableCollectionAssets[rowKey]
            val assets = transaction
                .collectionAssets(query, sort, limit = limit)
                .handleViewState(assetsViewState)

            if (assets == null) return@launch

            // An empty asset list is reported as Empty instead of a Populated state with no items.
            if (assets.assets.isEmpty()) {
                assetsViewState?.setValue(ViewState.Empty<NextAssetsModel>())
            } else {
                assetsViewState?.postValue(ViewState.Populated(assets))
            }
        }
    }

    /**
     * Handles rows that have no query. It fetches the collection's own rows and loads assets for
     * the first one only. Results are stored under the collection's name, which is the key
     * getRowKey gives a query-less row.
     */
    private fun loadFirstRowAssets(collection: LibraryCollection, limit: Int) {
        viewModelScope.launch {
            val rows = transaction
                .getLibraryCollectionRows(collection)
                .getData()
            // If the fetch yields no data or no rows, the coroutine ends without posting any
            // state.
            val firstRow = rows?.collections?.getOrNull(0) ?: return@launch
            val query = firstRow.query
            if (!query.isNullOrBlank()) {
                loadAssetsForRow(query, firstRow.queryParams?.sort, limit, collection.name.orEmpty())
            }
        }
    }

    /**
     * Posts Loading, fetches every asset owner, then pairs each row with the owner whose id equals
     * row.owner. The pairs keep the order of rows.collections.
     */
    private fun pairRowsWithOwners(rows: LibraryCollectionRows) {
        viewModelScope.launch {
            ownersViewState.postValue(ViewState.Loading())
            val collections = mutableListOf<Pair<AssetOwner, CollectionRow>>()
            val allOwners = transaction.getAssetOwners()
                .handleViewState(ownersViewState) ?: return@launch

            for (row in rows.collections) {
                // A row whose owner id is not among the fetched owners is skipped.
                val owner = allOwners.find { row.owner == it.id } ?: continue
                collections.add(Pair(owner, row))
            }
            // If no row matched, Empty is posted. For example, rows owned by "a" and "b" with only
            // owner "c" fetched give an empty list.
            if (collections.isEmpty()) {
                ownersViewState.postValue(ViewState.Empty())
            } else {
                ownersViewState.postValue(
                    ViewState.Populated(collections)
                )
            }
        }
    }

    /**
     * Errors are only printed, and the subscription stays active until onCleared.
     */
    fun subscribeOwnerClicks(ownerClickObservable: io.reactivex.Observable<Pair<AssetOwner, CollectionRow>>) {
        ownerClickObservable.subscribe(
            { postOwnerSelection(it) }, { logError(it) }
        ).addTo(
            compositeDisposable
        )
    }

    // --- End owner methods ---

    fun getCollectionAssets(query: String): LiveData<ViewState<NextAssetsModel>>? {
        return mutableCollectionAssets[query]
    }

    fun loadLibrary(libraryName: String) {
        // Because the Loading check and set use value synchronously, a second call is ignored
        // while a load is running. This also means the method must be called on the main thread.
        if (mutableLibraryViewState.value is ViewState.Loading) { return }
        mutableLibraryViewState.value = ViewState.Loading()
        viewModelScope.launch {
            val collections = transaction.getLibraryRows(libraryName)
                .handleViewState(mutableLibraryViewState) ?: return@launch
            // Rows without a collection name get no entry, so their collection state cannot be
            // observed or loaded into.
            for (row in collections) {
                val name = row.collection?.name ?: continue
                mutableCollectionsViewState[name] = MutableLiveData()
            }
            mutableLibraryViewState.postValue(ViewState.Populated(collections))
        }
    }

    /**
     * Loads the rows of [rowItem] unless they are already loaded or loading.
     */
    fun loadLibraryCollectionRows(rowItem: LibraryCollection?) {
        viewModelScope.launch {
            val collectionsViewState = mutableCollectionsViewState[rowItem?.name]
            // Loading is skipped when the collection is already Populated or Loading. Any other
            // state allows a retry.
            if (collectionsViewState?.value is ViewState.Populated
                || collectionsViewState?.value is ViewState.Loading) return@launch

            when(rowItem) {
                // A null rowItem posts Empty instead of fetching anything.
                null ->
                    collectionsViewState?.postValue(ViewState.Empty())

                else -> {
                    val rows = transaction
                        .getLibraryCollectionRows(rowItem)
                        .handleViewState(collectionsViewState)

                    if (rows == null) return@launch

                    libraryCollectionRows[rowItem.name ?: ""] = rows
                    // Asset LiveData entries are registered before Populated is posted. That way,
                    // observers reacting to Populated can already find them through
                    // getCollectionAssets(getRowKey(row)).
                    for (row in rows.collections) {
                        mutableCollectionAssets[getRowKey(row)] = MutableLiveData()
                    }
                    collectionsViewState?.postValue(ViewState.Populated(rows))
                }
            }
        }
    }

    /**
     * Refetches the collection using the owner grouping, registers each named sub-collection,
     * publishes the rows, and then pairs them with owners. If no data comes back, it only clears
     * showOwners.
     */
    fun loadCollectionsForLibrary(libraryCollection: LibraryCollection) {
        viewModelScope.launch {
            val lib = buildOwnerCollection(libraryCollection)
            val rows = transaction
                .getLibraryCollectionRows(lib)
                .getData()
            val collectionRows = rows
            if (collectionRows != null) {
                for (row in collectionRows.collections) {
                    val name = row.collection?.name ?: continue
                    mutableCollectionsViewState[name] = MutableLiveData()
                }
                ownerCollectionRows.postValue(ViewState.Populated(collectionRows.collections))
                // pairRowsWithOwners launches its own coroutine, so owner pairs are posted after
                // the collection rows.
                pairRowsWithOwners(collectionRows)
            } else {
                showOwners = false
            }
        }
    }

    /**
     * Load assets for a single collection row carousel.
     */
    fun loadCollectionRow(collectionRow: CollectionRow, queryLimit: Int) {
        val query = collectionRow.query
        // Rows with a query are fetched directly. Rows without one fall back to the first row of
        // their collection, and rows with neither are ignored.
        if (!query.isNullOrBlank()) {
            loadAssetsForRow(query, collectionRow.queryParams?.sort, queryLimit, getRowKey(collectionRow))
        } else {
            val collection = collectionRow.collection
            if (collection != null) loadFirstRowAssets(collection, queryLimit)
        }
    }

    /**
     * Key used in mutableCollectionAssets map for a given CollectionRow.
     */
    fun getRowKey(collectionRow: CollectionRow): String {
        val query = collectionRow.query
        // Returns the query if it is non-blank, otherwise the collection name, otherwise an empty
        // key. For example, a query of " " with collection name "Movies" gives "Movies".
        return if (!query.isNullOrBlank()) query else collectionRow.collection?.name ?: ""
    }

    /** Helper to copy a CollectionRow with a different limit. */
    fun copyRowWithLimit(collectionRow: CollectionRow, queryLimit: Int?): CollectionRow = collectionRow.copy(
        query = collectionRow.collection?.name,
        queryParams = QueryParams(
            sort = collectionRow.collection?.params?.sort,
            limit = queryLimit,
            group = collectionRow.collection?.params?.group
        ),
        collection = null
    )

    /**
     * Builds the hero image URL for a given owner ID based on the current base URL.
     */
    fun buildOwnerHeroUrl(ownerId: String): String? {
        // Returns null when there is no owner id or no usable base URL, rather than building a
        // partial path.
        if (ownerId.isEmpty()) return null
        val baseUrl = baseUrlHelper.baseUrl.takeIf { !it.isNullOrBlank() } ?: return null
        // A base URL that already ends in "/" gets no extra slash, so the join never has a doubled
        // separator.
        val slash = if (baseUrl.endsWith("/")) "" else "/"
        // Percent-encodes the id, including any slashes, so it stays a single path segment.
        val encodedOwner = Uri.encode(ownerId)
        return "$baseUrl${slash}mmchan/partners/${encodedOwner}_default_hero.png"
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the owner-click subscriptions. Coroutines started in viewModelScope are
        // cancelled by the ViewModel itself.
        compositeDisposable.clear()
    }

    fun getLibraryCollectionRowsByName(libraryName: String): LibraryCollectionRows? {
        return libraryCollectionRows[libraryName]
    }

    fun getCollectionsViewState(collectionName: String): LiveData<ViewState<LibraryCollectionRows>>? {
        return mutableCollectionsViewState[collectionName]
    }

    fun removeCollectionRow(collectionRow: CollectionRow, collectionName: String) {
        // This mutates the cached object, which is also the one inside the earlier Populated
        // state, so no new collection state is emitted. The removal is announced only through
        // removedCollectionViewState.
        libraryCollectionRows[collectionName]?.collections?.remove(collectionRow)
        removedCollectionViewState.postValue(collectionRow)
    }
}
