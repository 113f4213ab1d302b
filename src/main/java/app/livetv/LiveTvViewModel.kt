/*
 * Keeps one map of live TV channels, keyed by title, and publishes its values through a single
 * LiveData view state that the built-in tabs share. Each resume event reloads collection rows,
 * refetches favourites and reloads channels. Program pages that the ChannelPager loads are merged
 * into the same map and republished. Favourites arrive as a flow and also trigger a republish, so
 * the favourites tab filters against current ids.
 */
package app.livetv

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.LibraryCollection
import app.norvator.tv.norvator.model.tvapi.LibraryCollectionRows
import app.norvator.tv.norvator.model.tvapi.QueryParams
import app.norvator.tv.norvator.model.tvapi.TimeRange
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.asViewState
import app.norvator.tv.norvator.model.tvapi.currentRange
import app.norvator.tv.norvator.model.tvapi.data
import app.norvator.tv.norvator.msq.MsqEPGController
import app.tabs.TabModel
import app.epg.paging.ChannelPager
import app.favourites.FavouritesRepository
import app.di3.TranslationService
import app.prefs2.UserPreferences
import app.translations.StringFlowDelegate
import app.tvapi.TvApi
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LiveTvViewModel(
    private val tvApiTransaction: TvApi,
    private val epgController: MsqEPGController,    // epg service
    private val livetvCollection: String,
    private val translator: TranslationService,
    private val processResumedEvent: Flow<Unit>,
    private val sharedPrefs: UserPreferences,
    private val favouritesManager: FavouritesRepository,
    private val dispatcher: CoroutineDispatcher,
    val newTranslationsEvent: StringFlowDelegate
) : ViewModel() {

    var currentLangCode: String? = null
    val generatedTabs = mutableListOf<TabModel>()
    var lastTab = -1
    var lastTabScrollX = -1
    /**
     * Keyed by channel title, not id, so channels that share a title keep only the last one put.
     * LinkedHashMap keeps first-insertion order, and re-putting an existing title replaces the
     * value without moving it, so the published order stays stable across merges.
     */
    private var channelsMap: LinkedHashMap<String, BouquetChannelModel> = LinkedHashMap()
    private val viewState: MutableLiveData<ViewState<List<BouquetChannelModel>>> =
        MutableLiveData(ViewState.Loading())
    val mutableCollectionRows = MutableLiveData<LibraryCollectionRows>()
    private var favorites = listOf<String>()
    /**
     * Each page the pager loads is passed to mergeChannels, so paged programs end up in the same
     * map and view state as the initial load.
     */
    private val groupProgramLoader = ChannelPager(
        epgController,
        viewModelScope
    ) {
        mergeChannels(it)
    }
    private val isDemoUser = sharedPrefs.isDemoUser()

    init {
        viewModelScope.launch {
            processResumedEvent.collect {
                loadCollectionRows()
                favouritesManager.fetchFavourites()
                loadLiveChannels()
            }
        }

        observeFavourites()
    }


    private fun mergeChannels(updatedChannels: List<BouquetChannelModel>) {
        // For example, an updated channel titled "News" replaces the existing "News" entry in
        // place and keeps its position.
        val input = updatedChannels.map { Pair<String, BouquetChannelModel>(it.channelAsset.title, it) }
        channelsMap.putAll(input.toMap())
        publishChannels()
    }

    private fun filterAvailability(result: List<BouquetChannelModel>): List<BouquetChannelModel> = result.filter { it.isAvailable() }

    private fun publishChannels() {
        // An empty map publishes nothing, so if favourites arrive before any channels, the view
        // state keeps its Loading or previous value instead of showing an empty list.
        if (channelsMap.isEmpty()) return
        viewState.postValue(channelsMap.values.toList().asViewState)
    }

    private fun filterFavourites(result: List<BouquetChannelModel>): List<BouquetChannelModel> = result.filter { favorites.contains(it.channelAsset.id) }

    companion object {
        private const val SORT = "default"
        private const val GROUP = "supergenre"
    }

    private fun resolveRowTitle(collectionRow: CollectionRow): String {
        // A non-empty labelParams list wins, and only its first entry is used. Otherwise the label
        // goes to translateOrElse, with the row title, or an empty string, as the fallback lambda.
        return if (!collectionRow.labelParams.isNullOrEmpty()) {
            collectionRow.labelParams?.get(0) ?: ""
        } else {
            translator.translateOrElse(collectionRow.label, emptyArray()) { collectionRow.title ?: "" }
        }
    }

    private fun loadLiveChannels() {

        // Pager pages are cleared before the reload. The channel fetch runs on the injected
        // dispatcher, and the map is then written back in viewModelScope's context.
        viewModelScope.launch {

            groupProgramLoader.clearPages()
            val result = withContext(dispatcher) { epgController.loadChannels(6, TimeRange.liveTvRange) }

            for (channelModel in result) {
                channelsMap.put(channelModel.channelAsset.title, channelModel)
            }
            publishChannels()
        }
    }


    private fun loadCollectionRows() {
        val rowCollection =
            LibraryCollection(
                livetvCollection,
                AdapterImageType.LANDSCAPE,
                QueryParams(
                    SORT,
                    null,
                    GROUP
                ),
                null,
                null
            )

        // The whole block runs on the injected dispatcher, so the result is posted rather than
        // set. A null data result leaves the previous rows in place.
        viewModelScope.launch(dispatcher) {

            tvApiTransaction.getLibraryCollectionRows(rowCollection).data?.also {
                mutableCollectionRows.postValue(it)
            }
        }
    }

    private fun observeFavourites() {
        favouritesManager.favourites
            .onEach { favs ->
                this@LiveTvViewModel.favorites = favs.orEmpty()
                publishChannels()
            }
            .launchIn(viewModelScope)
    }

    fun buildTabs(collections: List<CollectionRow>) {

        // Only the first call builds tabs, and the collections passed to later calls are ignored.
        if (generatedTabs.isNotEmpty()) {
            return
        }

        // basic tabs
        generatedTabs.add(
            TabModel(
                translator.translate("sg.ui.channels.available").orEmpty(), null, viewState,
                ::filterAvailability
            )
        )
        // Demo users get no favourites tab, so the dynamic tabs start at index 1 instead of 2.
        if (!isDemoUser)
            generatedTabs.add(
                TabModel(
                    translator.translate("sg.ui.channels.favorite").orEmpty(), null, viewState,
                    ::filterFavourites
                )
            )

        // add dynamic tabs
        for (row in collections) {
            generatedTabs.add(TabModel(resolveRowTitle(row), collectionRow = row))
        }
    }

    fun indexOfChannel(channelId: String): Int? {
        // Returns null unless the state is Populated with a channel list. An id that is not in the
        // list gives -1 from indexOfFirst.
        val ps = viewState.value ?: return null
        if (ps !is ViewState.Populated) return null
        val channels = ps.data as? List<BouquetChannelModel> ?: return null
        return channels.indexOfFirst { it.channelAsset.id == channelId }
    }

    fun loadProgramsForChannel(itemPosition: Int, channelId: String) {
        val ps = viewState.value ?: return
        if (ps !is ViewState.Populated) return
        val channels = ps.data as? List<BouquetChannelModel> ?: return
        val bcm = channels.find { it.channelAsset.id == channelId }
        val programRange = bcm?.programs?.currentRange()
        // This is true when the channel is not found, has no programs, or its current range is
        // null or empty. In each of those cases the pager loads the page at itemPosition instead.
        if (programRange?.isEmpty() != false) {
            groupProgramLoader.loadPageAt(itemPosition, channels)
            return
        }
        // simple put to map
        val mergedPrograms = channels.filter { it.channelAsset.id == channelId }.map { it.copy(programs = bcm?.programs ?: it.programs) }
        mergeChannels(mergedPrograms)
    }

}
