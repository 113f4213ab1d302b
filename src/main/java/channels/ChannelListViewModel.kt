/*
 * Loads the channel bouquet, turns each channel into a subclass-defined item with asset labels
 * applied, and publishes the subclass's visible subset as a ViewState through channelsData.
 * Construction starts a refresh. refreshChannels marks the list as Loading and starts reminder
 * loading separately. A second coroutine then fetches entitlement offer ids, then favourites, then
 * the bouquet, one after another, so those ids and favourites are set before the list is built and
 * published. Later filter, favourite, reminder and recording changes either republish the visible
 * list or post refreshList so the screen can redraw.
 */
package channels

import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.norvator.tv.norvator.model.tvapi.getAsViewState
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.msq.MsqEPGController

import app.controllers.BouquetNotifier
import app.controllers.MsqEntitlementsRepository
import app.controllers.RecordingsMessageRepository
import app.controllers.RemindersRepository

import app.ds.timelabel.AssetLabelsProvider

import app.components.BooleanLiveData
import app.components.NpvrManager
import app.components.NpvrVariantHelper
import app.components.RecordingAction

import app.config.FeatureConfig

import app.favourites.FavouritesRepository

import app.filter.FilterOption

import app.prefs2.UserPreferences

import app.tvapi.TvApi

import app.ui.AppComponentHolder
import app.ui.DataAccessImpl

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.launch

import app.auth.xml.firstValue

abstract class ChannelListViewModel<T>(
    private val tvApiTransaction: TvApi,
    private val bouquetController: BouquetNotifier,
    private val epgController: MsqEPGController,
    private val entitlementsController: MsqEntitlementsRepository,
    private val recordingsController: RecordingsMessageRepository,
    private val remindersController: RemindersRepository,
    private val assetLabelsProvider: AssetLabelsProvider,
    private val favouritesManager: FavouritesRepository,
    private val npvrManager: NpvrManager,
    private val flavorConstants: FeatureConfig,
    private val sharedPrefs: UserPreferences
) : ViewModel() {

    /**
     * Current filter selection; updateFilters compares an incoming list against it by list
     * equality.
     */
    val chosenFilters = arrayListOf<FilterOption>()
    val allChannels = arrayListOf<T>()

    /**
     * Stays null until fetchEntitlementOfferIds runs, and is null when the controller returns no
     * entitlements or no offers.
     */
    var entitlementsOfferIds: List<String>? = null
        private set

    var remindersAssets: List<String>? = null
    /**
     * Stays null when the fetch yields no data, and toggleFavoriteChannel then leaves it null
     * because it only updates an existing list.
     */
    var favoriteChannels: List<String>? = null
        private set

    /**
     * Set only when a pvrManager exists and its fetch returns a non-null result.
     */
    var recordedAssets: Any? = null

    private val compositeDisposable = CompositeDisposable()
    val refreshList = BooleanLiveData<Unit>()
    val channelsData = MutableLiveData<ViewState<List<T>>>()
    val filterBundle = Bundle()
    var selectedChannel: BouquetChannelModel? = null

    private var scrollPosition = -1


    init {
        refreshChannels()
    }

    /**
     * A null or empty selection falls back to one translated PrefsFilter marked as chosen, so the
     * list always has at least one filter.
     */
    private fun updateChosenFilters(selectedFilters: ArrayList<FilterOption>?) {
        chosenFilters.clear()
        if (selectedFilters.isNullOrEmpty()) {
            chosenFilters.addAll(
                listOf(FilterOption.PrefsFilter(DataAccessImpl.getTranslations().translate("sg.ui.channels.available").orEmpty())
                    .apply { isChosen = true }
                )
            )
        } else {
            chosenFilters.addAll(selectedFilters)
        }
    }

    private fun loadChannelsInScope(selectedFilters: ArrayList<FilterOption>?) {

        // The calls suspend in order inside this single coroutine, so building the list never runs
        // before offer ids and favourites have been fetched.
        viewModelScope.launch {
            //wait for entitlements to be fetched first
            fetchEntitlementOfferIds()
            //wait for favorite channels
            loadFavoriteChannels()
            loadChannelsForFilters(selectedFilters)


        }
    }

    private suspend fun fetchEntitlementOfferIds() {
        val entitlements = entitlementsController.getEntitlements()
        entitlementsOfferIds = entitlements?.offers?.map { it.id }
    }

    private suspend fun buildChannelList(channelList: List<BouquetChannelModel>) {

        // The rules are read once per build, so every channel in this list gets the same rules.
        val rules = assetLabelsProvider.assetLabelsRules.firstValue()

        // The list is replaced rather than appended to, so repeated refreshes do not duplicate
        // channels.
        allChannels.clear()
        allChannels.addAll(channelList.map { channel -> applyAssetLabels(channel, rules) })
    }

    private fun publishChannels() {
        // postValue lets this run from a coroutine, and the posted state also ends the Loading
        // guard in refreshChannels.
        channelsData.postValue(getVisibleChannels().getAsViewState())
    }

    abstract fun getVisibleChannels(): List<T>

    private suspend fun loadChannelsForFilters(selectedFilters: ArrayList<FilterOption>?) {
        updateChosenFilters(selectedFilters)
        val list = bouquetController.getOrLoadBouquet()
        buildChannelList(list)
        publishChannels()
    }

    fun loadReminders() {
        viewModelScope.launch {
            // Only reminder ids are kept; refreshList is posted even when the result is null.
            remindersAssets = remindersController.getReminders().getData()
                ?.map { it.id }

            refreshList.postValue(Unit)
        }
    }

    fun refreshChannels(
            selectedFilters: ArrayList<FilterOption>? = null
    ) {
        // Calls made while a load is running are ignored, including any filters they pass.
        if (channelsData.value is ViewState.Loading) {
            return
        }

        // Set synchronously so that an immediate second call already sees Loading.
        channelsData.value = ViewState.Loading()

        loadReminders()
        loadChannelsInScope(selectedFilters)
    }

    protected var pvrManager: RecordingAction? = null
        private set

    fun initPvrManager(pageId: String) {
        // pvrManager is null when nPVR is disabled, and loadRecordings then ends without posting.
        pvrManager =
            if (NpvrVariantHelper.isNpvrEnabled(flavorConstants, sharedPrefs)) npvrManager else null
        pvrManager?.setPageId(pageId)
        loadRecordings()
    }

    abstract fun applyAssetLabels(channel: BouquetChannelModel, rules: AssetLabelsRules): T

    fun isUserFlagSet() = sharedPrefs.isUserFlagSet()

    /**
     * The tracking call runs before the favourite is saved; favoriteChannels is not changed here.
     */
    fun toggleFavourite(channel: BouquetChannelModel, isFavorite: Boolean, pageId: String) {
        viewModelScope.launch {
            AppComponentHolder.getApiComponent().trackAssetTypeToggle(
                pageId,
                isFavorite,
                AssetType.CHANNEL,
                channel.channelAsset.title
            )

            favouritesManager.setFavourite(isFavorite, channel.channelAsset.id)

        }
    }

    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }

    /**
     * Republishes unless both the filter list is unchanged and the day filter is the same; for
     * example, equal filters with a changed day still republish.
     */
    fun updateFilters(filters: List<FilterOption>, isDayFilterTheSame: Boolean) {
        if (filters == chosenFilters && isDayFilterTheSame) {
            return
        }

        chosenFilters.clear()
        chosenFilters.addAll(filters)
        publishChannels()
    }

    /**
     * With favourites [a, b], toggling b gives [a], and toggling c gives [a, b, c]. The list is
     * republished only when a PrefsCategoryFilter is chosen.
     */
    fun toggleFavoriteChannel(favChannel: String) {
        favoriteChannels = favoriteChannels?.let {
            if (it.contains(favChannel))
                it - favChannel
            else it + favChannel
        }

        if (chosenFilters.any { it is FilterOption.PrefsCategoryFilter }) {
            publishChannels()
        }
    }

    suspend fun loadFavoriteChannels() {
        favoriteChannels = favouritesManager.fetchFavourites().getData()
    }

    fun loadRecordings() {
        viewModelScope.launch {
            // Returns without posting when there is no pvrManager or the fetch yields null.
            val recordings = pvrManager?.fetchRecordings() ?: return@launch
            recordedAssets = recordings
            refreshList.postValue(Unit)
        }
    }
}
