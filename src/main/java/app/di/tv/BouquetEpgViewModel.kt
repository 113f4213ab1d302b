/*
 * Backs the bouquet programme guide. It narrows the base class's channel list by the chosen
 * filters and rewrites each channel asset's label from label rules. It picks the guide's start day
 * from a date filter and turns scroll events into a day-button state published through LiveData.
 * It also keeps the horizontal layout state and reference line position, which the view stores and
 * reads back through plain setters and getters.
 */
package app.di.tv

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import channels.ChannelListViewModel
import app.components.NpvrManager
import app.config.FeatureConfig
import app.controllers.BouquetNotifier
import app.controllers.MsqEntitlementsRepository
import app.controllers.RecordingsMessageRepository
import app.controllers.RemindersRepository
import app.ds.timelabel.AssetLabelsProvider
import app.favourites.FavouritesRepository
import app.filter.FilterOption
import app.prefs2.IntentEvents
import app.prefs2.UserPreferences
import app.norvator.tv.norvator.model.asset.AssetLabelsRules
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.msq.MsqEPGController
import app.tvapi.TvApi
import app.util2.DateTimeUtils
import kotlinx.coroutines.flow.StateFlow
import org.joda.time.Days
import org.joda.time.LocalDate
import java.util.Locale

class BouquetEpgViewModel(
    tvApiTransaction: TvApi,
    bouquetController: BouquetNotifier,
    epgController: MsqEPGController,
    entitlementsController: MsqEntitlementsRepository,
    recordingsController: RecordingsMessageRepository,
    remindersController: RemindersRepository,
    assetLabelsProvider: AssetLabelsProvider,
    favouritesManager: FavouritesRepository,
    npvrManager: NpvrManager,
    flavorConstants: FeatureConfig,
    sharedPrefs: UserPreferences,
    private var preferredLocale: StateFlow<Locale>,
    private val broadcastIntentMap: IntentEvents
) : ChannelListViewModel<BouquetChannelModel>(
    tvApiTransaction,
    bouquetController,
    epgController,
    entitlementsController,
    recordingsController,
    remindersController,
    assetLabelsProvider,
    favouritesManager,
    npvrManager,
    flavorConstants,
    sharedPrefs
) {
    // Scroll time stamp of the guide
    private var scrollTimeStampModel: SlotMachineGuideScrollModel = SlotMachineGuideScrollModel.Timestamp(System.currentTimeMillis())
    // Live data holding current state of buttons (-1 top button visible, 0 no buttons visible, 1 bottom button visible, 2 both buttons visible)
    private val dayButtonsState = MutableLiveData<Int>()
    /**
     * Set and read back by the view; nothing else in this class reads it.
     */
    private var referenceLinePosition: Int = 0
    /**
     * Null until the view stores a layout state.
     */
    private var horizontalLayoutState: Parcelable? = null

    /*
     * Keeps the channels that match every chosen filter.
     */
    override fun getVisibleChannels() : List<BouquetChannelModel> {
        return allChannels
            .filter {
                // A channel is kept only if every chosen filter accepts it, so with no filters
                // chosen every channel is kept. Null favourites count as empty, so the favourites
                // filter then hides every channel.
                chosenFilters.all { filter ->
                    matchesFilter(filter, favoriteChannels.orEmpty().contains(it.channelAsset.id), it.isAvailable)
                }
            }
    }

    /**
     * Only the favourites and availability filters reject channels; any other filter, such as a
     * date filter, passes every channel.
     */
    private fun matchesFilter(filter: FilterOption, isInFavorites: Boolean, isAvailable: Boolean) =
        when (filter) {
            is FilterOption.FavouritesFilter -> isInFavorites
            is FilterOption.AvailableFilter -> isAvailable
            else -> true
        }

    override fun applyAssetLabels(channel: BouquetChannelModel, rules: AssetLabelsRules): BouquetChannelModel {
        // Null when no rule matches, which clears the label in the copy below rather than keeping
        // the old one.
        val overrideLabel = rules.getMatchingLabel(channel.channelAsset)
        val channelAsset = when (val asset: Any = channel.channelAsset) {
            is ShortChannel -> asset.copy(label = overrideLabel?.label)
            is ShortEpg -> asset.copy(label = overrideLabel?.label) as ShortChannel
            is ShortVod -> asset.copy(label = overrideLabel?.label) as ShortChannel
            is ShortSeriesVod -> asset.copy(label = overrideLabel?.label) as ShortChannel
            else -> asset as ShortChannel
        }
        // Builds a new model, so the channel passed in is not modified.
        return channel.copy(channelAsset = channelAsset)
    }

    fun getStartTimeMillis(): Long {
        // Date of the chosen date filter, otherwise the current date
        val filter = chosenFilters.filterIsInstance<FilterOption.DateFilter>().firstOrNull()
        // Uses the first date filter when several are chosen. With none, or with a null date, it
        // falls back to the midnight time from DateTimeUtils.
        return filter?.date ?: DateTimeUtils.getMidnightCalendar().timeInMillis
    }

    fun getBroadcastIntentMap() = broadcastIntentMap

    fun getDayButtonsState(): MutableLiveData<Int> = dayButtonsState

    fun getHorizontalLayoutState(): Parcelable? = horizontalLayoutState

    fun getReferenceLinePosition(): Int = referenceLinePosition

    fun getScrollTimeStampModel(): SlotMachineGuideScrollModel = scrollTimeStampModel

    /**
     * Sets dayButtonsState.value synchronously, so it must be called on the main thread.
     */
    fun onScrollTimeStampChanged(model: SlotMachineGuideScrollModel.Action) {
        updateDayButtons(model)
    }

    // Update day buttons state from the days between the start date and the scrolled date
    private fun updateDayButtons(model: SlotMachineGuideScrollModel.Action) {
        // Both values are reduced to calendar days, so the difference counts whole days. A start
        // on day 10 and a scroll into day 11 gives 1; a scroll into day 9 gives -1.
        val startDate = LocalDate(getStartTimeMillis())
        val scrollDate = LocalDate(model.timestamp)
        val buttonsDate = Days.daysBetween(startDate, scrollDate).days
        // The checks run in order and the first match wins. With both buttons visible and the
        // scroll on the start day, the top check matches first, so the state is -1, not 2. If no
        // check matches, the previous value stays.
        if (isTopDayMatch(model.isTopButtonVisible, buttonsDate)) {
            dayButtonsState.value = -1
        } else if (noButtonsVisible(model.isTopButtonVisible, model.isBottomButtonVisible)) {
            dayButtonsState.value = 0
        } else if (isBottomDayMatch(model.isBottomButtonVisible, buttonsDate)) {
            dayButtonsState.value = 1
        } else if (bothButtonsVisible(model.isTopButtonVisible, model.isBottomButtonVisible)) {
            dayButtonsState.value = 2
        }
    }

    /**
     * Evaluates as (visible && days == 0) || days == -1, so a scroll one day before the start
     * matches whatever the top button's visibility.
     */
    private fun isTopDayMatch(isTopButtonVisible: Boolean, daysBetween: Int) =
        (isTopButtonVisible && daysBetween == 0 || daysBetween == -1)

    /**
     * Likewise, a scroll one day after the start matches even when the bottom button is hidden.
     */
    private fun isBottomDayMatch(isBottomButtonVisible: Boolean, daysBetween: Int) =
        (isBottomButtonVisible && daysBetween == 0 || daysBetween == 1)

    private fun noButtonsVisible(isTopButtonVisible: Boolean, isBottomButtonVisible: Boolean) =
        !isTopButtonVisible && !isBottomButtonVisible

    private fun bothButtonsVisible(isTopButtonVisible: Boolean, isBottomButtonVisible: Boolean) =
        isTopButtonVisible && isBottomButtonVisible

    fun setHorizontalLayoutState(horizontalLayoutState: Parcelable?) {
        this.horizontalLayoutState = horizontalLayoutState
    }

    fun setReferenceLinePosition(referenceLinePosition: Int) {
        this.referenceLinePosition = referenceLinePosition
    }

    companion object
}
