/*
 * Chooses the action button a details screen shows for an asset and builds its ButtonModel.
 * getButtonModel reads the user's entitlements from the rent flow and picks a ButtonAction in a
 * fixed priority: demo sign-in, coming soon, watch again, continue, watch, upsell, then rent.
 * Helper methods write label, subtitle and label parameters onto the chosen enum constant, and
 * buildButtonText then translates them. Those enum properties are mutable and shared by every
 * caller, so a value written for one asset stays on the constant until something overwrites it.
 */
package app.norvator.tv.norvator.tvapi.details

import android.app.Application
import translation.Translator
import app.ds.timelabel.TimeLabelProvider
import app.config.FeatureConfig
import app.prefs2.UserPreferences
import app.prefs2.isFuture
import app.prefs2.isPast
import app.prefs2.isPartOfVodSeries
import app.rent.dialog.RentFlow
import app.norvator.tv.norvator.ds.models.vod.UViewVod
import app.norvator.tv.norvator.model.entitlements.getClosestValidDeal
import app.norvator.tv.norvator.model.entitlements.getOfferIds
import app.norvator.tv.norvator.model.entitlements.isValidInTheFuture
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.UpsellParams
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.model.tvapi.response.UserStopMarkers
import app.norvator.tv.norvator.model.tvapi.response.isStreamFinished
import app.norvator.tv.norvator.model.vod.ButtonModel
import app.ui.imageoverlay.dayLabel
import app.util2.DateTimeUtils
import app.ui.isNotNullOrEmpty
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.StateFlow
import org.joda.time.Days
import org.joda.time.LocalDate

/**
 * Centralize logic for asset button's state based on entitlements + available content methods .
 */
class AssetButtonProvider(
        private val translator: Translator,
        private val rentManager: RentFlow,
        private val flavorConstants: FeatureConfig,
        private val sharedPrefs: UserPreferences,
        private val application: Application,
        private val preferredLocale: StateFlow<Locale>
) {

    /**
     * The episode decides the action and the button text, while shortAsset is used only to look up
     * rent deals. A null userStopMarkers means no progress is known, so the watch branch falls
     * through to a plain watch action.
     */
    suspend fun getButtonModel(episode: ShortAsset,
                               shortAsset: ShortAsset?,
                               shouldShowEpisodeInfo: Boolean,
                               userStopMarkers: UserStopMarkers?
    ): ButtonModel {
        val userEntitlements = rentManager.getUserEntitlements()
        val isDemo = userEntitlements?.isDemo ?: false
        // isPastAsset is true when availability is false or null. Null comes from asset types that
        // are neither PastAsset nor ShortVod, so those count as past.
        val isAvailableInFuture = episode.isAssetAvailableInTheFuture()
        val isPastAsset = isAvailableInFuture != true
        val isEntitledToPlay = userEntitlements?.isEntitledToPlay(episode) ?: false

        var streamFinished = false
        var continueWatching = false
        // Branch order matters: a demo user who lacks the entitlement always gets the sign-in
        // action, even if an upsell option or rent deals exist.
        val buttonAction = if (isDemo && !isEntitledToPlay) {
            ButtonAction.DEMO_USER
        } else if (isAvailableInFuture == true && isEntitledToPlay) {
            comingSoonAction(episode)
        } else if (isEntitledToPlay) {
            // Only a stored marker can set streamFinished. Example: a marker reports finished, so
            // streamFinished becomes true and markerAvailable false, giving WATCH_AGAIN. With no
            // marker, or no marker map at all, both stay false and the plain watch action is used.
            val markerAvailable = userStopMarkers?.markers?.let {
                val marker = it[episode.id]
                // Only an existing marker updates streamFinished; a missing one counts as finished locally
                val finished = marker?.isStreamFinished()?.also { isFinished -> streamFinished = isFinished } ?: true
                !finished
            } ?: false
            // Every non-EPG asset counts as VOD, and so does an EPG asset that is not a live
            // stream, so live broadcasts never offer continue watching.
            val isVod = episode !is ShortEpg || !episode.isLiveStream

            continueWatching = markerAvailable && isVod
            when {
                streamFinished -> ButtonAction.WATCH_AGAIN
                continueWatching -> continueWatchingAction(episode)
                else -> watchAction(episode)
            }
        } else {
            // Reached only by users who are neither entitled nor demo. A usable upsell option from
            // preferences takes precedence over renting.
            if (!isEntitledToPlay && hasUpsellOption()) {
                ButtonAction.GET_NOW
            } else {
                // Rent deals come from shortAsset when one is given and fall back to the episode
                // otherwise.
                rentAction(shortAsset ?: episode)
            }
        }

        // A null action occurs when no deal has both a name and a price, or when a coming-soon
        // asset yields no label. It gives hasButton false, and text, icons and subtitle are null.
        val hasButton = buttonAction != null
        val buttonText = if (hasButton) buttonAction?.let { buildButtonText(it, episode) } else null
        val buttonSubtitle = buttonAction?.subtitle

        val highlightButton = buttonAction?.isHighlighted ?: false
        val showPlayIcon =  buttonAction == ButtonAction.WATCH

        return ButtonModel(hasButton, buttonText, buttonSubtitle,
                highlightButton,
                continueWatching && isPastAsset,
                buttonAction?.icon,
                shouldShowEpisodeInfo,
                buttonAction?.posterDrawableIcon,
                showPlayIcon)
    }

    /**
     * Returns null for asset types without a known availability window.
     */
    private fun ShortAsset.isAssetAvailableInTheFuture(): Boolean? {
        return when (this) {
            is PastAsset -> isFuture
            is ShortVod -> isValidInTheFuture
            else -> null
        }
    }

    private fun watchAction(asset: ShortAsset): ButtonAction {
        val buttonAction: ButtonAction = when {
            // The series check comes first, so a series asset that is also a PVR or a past EPG
            // gets the episode/season label rather than the date label.
            asset.isPartOfVodSeries() -> ButtonAction.WATCH_EPISODE
            (asset is ShortPvr || (asset is ShortEpg && asset.isPast)) -> ButtonAction.WATCH_REPLAY_PVR.addProgramNameParam(asset)
            else -> ButtonAction.WATCH
        }
        return buttonAction
    }

    private fun continueWatchingAction(asset: ShortAsset): ButtonAction {
        val buttonAction: ButtonAction = when {
            asset.isPartOfVodSeries() -> ButtonAction.CONTINUE_WATCHING_EPISODE
            (asset is ShortPvr || (asset is ShortEpg && asset.isPast)) -> ButtonAction.CONTINUE_REPLAY_PVR.addProgramNameParam(asset)
            else -> ButtonAction.CONTINUE_WATCHING
        }
        return buttonAction
    }

    /**
     * Sets the start date as the label parameter only for a PastAsset. For any other asset, the
     * constant keeps whatever labelParams were last written to it.
     */
    private fun ButtonAction.addProgramNameParam(asset: ShortAsset) : ButtonAction {
        (asset as? PastAsset)?.getStartDateText()?.let { labelParams = listOf( it ) }
        return this
    }

    private fun rentAction(asset: ShortAsset): ButtonAction? {
        // When renting is disabled, this action is returned regardless of the asset's deals.
        if (!flavorConstants.isRentingEnabled)
            return ButtonAction.RENT_NOT_ALLOWED

        val deals = asset.deals
        // Null here means no button at all, unless at least one deal carries both a name and a
        // price.
        if (deals.isNullOrEmpty() || !deals.any { it.name != null && it.price != null }) {
            return null
        }

        val label = rentLabel(asset)
        return ButtonAction.RENT.setLabelAndSubtitle(label, null)
    }

    /**
     * Example: prices [300, 500] give the "rent.from" text with 300, and [300] gives "rent.for"
     * with 300. Offer ids or a plain watch label are used only when no deal has a price, and 0 is
     * then the fallback price.
     */
    private fun rentLabel(asset: ShortAsset): String {
        val priceList: List<Int> = asset.getPriceList()
        val offerIds = getOfferIds(asset.deals)
        val price = priceList.minOrNull() ?: 0

        return when {
            priceList.size == 1 -> {
                translator.translate("sg.ui.action.rent.for", UViewVod.getPriceString(application, price, flavorConstants.batchLiveApiKey, translator)).orEmpty()
            }
            priceList.size > 1 -> {
                translator.translate("sg.ui.action.rent.from", UViewVod.getPriceString(application, price, flavorConstants.batchLiveApiKey, translator)).orEmpty()
            }
            offerIds.isNotEmpty() -> translator.translate("sg.ui.action.buy_plan").orEmpty()
            else -> translator.translate("sg.ui.action.watch").orEmpty()
        }
    }

    /**
     * Only VOD and EPG assets can produce a coming-soon action; any other type gets no button.
     */
    private fun comingSoonAction(asset: ShortAsset): ButtonAction? {
        return when {
            asset is ShortVod -> asset.vodComingSoonAction()
            asset is ShortEpg -> {
                val (label, subtitle) = asset.broadcastSubtitles()
                label?.let { ButtonAction.COMING_SOON.setLabelAndSubtitle(it, subtitle) }
            }
            else -> null
        }
    }

    private fun ShortVod.vodComingSoonAction() : ButtonAction? {
        val deals = deals
        if (!deals.isNullOrEmpty()) {
            // The closest valid deal supplies the start time. A missing deal or a missing
            // startTime returns null, so no button is shown.
            val closestValidDeal = deals.getClosestValidDeal()

            if (closestValidDeal != null) {
                val vodAvailableInFuture = closestValidDeal.startTime
                        ?.let { startTime ->
                            ButtonAction.COMING_SOON.also { action ->
                                action.label = "sg.ui.details.vod.available_soon"
                                // Clearing the subtitle matters because the EPG path may have left
                                // a broadcast subtitle on the same shared COMING_SOON constant.
                                action.subtitle = null
                                action.labelParams = listOf(startTime.toLong().dayLabel(translator, preferredLocale.value))
                            }
                        }

                return vodAvailableInFuture
            }
        }
        return null
    }

    private fun ShortEpg.broadcastSubtitles(): Pair<String?, String?> {
        val programName = getStartDateText()
        val assetStartTime = DateTimeUtils.getTimeFormat(preferredLocale.value).format(Date(startTime))
        // Counts calendar days from today to the start date in the default time zone. 0 means
        // today. -1, meaning yesterday, yields no labels, so comingSoonAction returns null. Every
        // other value, including earlier days, uses the future date template. Example: a start
        // three days ahead gives 3, so it gets the date label and the weekday channel line.
        val daysToNow = Days.daysBetween(LocalDate.now(), LocalDate(startTime)).days

        return when (daysToNow) {
            0 -> {
                val mainLabel = translator.translate("sg.ui.details.watch_program.today", TimeLabelProvider.formatTime(startTime, preferredLocale.value))
                // The channel line is built only when channelTitle is non-null; otherwise the
                // subtitle is null.
                val channelTitleLabel = channelTitle?.let { translator.translate("sg.ui.details.broadcast_channel.today", it, programName, assetStartTime) }
                mainLabel to channelTitleLabel
            }
            -1 -> {
                null to null
            }
            else -> {
                val mainLabel = translator.translate("sg.ui.details.watch_program.future", TimeLabelProvider.formatDate(startTime, preferredLocale.value))
                // The lambda parameter named program holds the channel title.
                val channelTitleLabel =
                        channelTitle?.let { program -> weekdayBroadcastLabel(startTime, assetStartTime, program) }
                mainLabel to channelTitleLabel
            }
        }
    }

    /**
     * Builds the future channel line from a weekday-specific translation key, with the start time
     * and channel title as arguments. Calendar uses the default time zone and locale.
     */
    private fun weekdayBroadcastLabel(startTime: Long, assetStartTime: String, channelTitle: String): String {
        val cal = Calendar.getInstance()
        cal.timeInMillis = startTime

        val label = when (cal[Calendar.DAY_OF_WEEK]) {
            Calendar.MONDAY -> "sg.ui.details.broadcast_channel.future.monday"
            Calendar.TUESDAY -> "sg.ui.details.broadcast_channel.future.tuesday"
            Calendar.WEDNESDAY -> "sg.ui.details.broadcast_channel.future.wednesday"
            Calendar.THURSDAY -> "sg.ui.details.broadcast_channel.future.thursday"
            Calendar.FRIDAY -> "sg.ui.details.broadcast_channel.future.friday"
            Calendar.SATURDAY -> "sg.ui.details.broadcast_channel.future.saturday"
            Calendar.SUNDAY -> "sg.ui.details.broadcast_channel.future.sunday"
            else -> ""
        }

        return translator.translate(label, assetStartTime, channelTitle).orEmpty()
    }



    /**
     * There are three ways to build the text. Explicit label parameters go through
     * translateWithArgList. A non-episode asset or COMING_SOON is translated with no arguments. An
     * episode passes its episode and season, each defaulting to "1" when missing. Text is
     * uppercased with Locale.ROOT when the action asks for capitals.
     */
    private fun buildButtonText(action: ButtonAction, asset: ShortAsset): String? {
        val labelParams = action.labelParams
        val label = when {
            labelParams != null && labelParams.isNotNullOrEmpty() ->
                translator.translateWithArgList(action.label, labelParams)
            asset !is EpisodeAsset || action == ButtonAction.COMING_SOON -> translator.translate(action.label)
            else -> {
                val episode = asset.seriesEpisode?.toString() ?: "1"
                val season = asset.seriesSeason ?: "1"
                translator.translate(action.label, episode, season)
            }
        }
        return if (action.capitals) label?.uppercase(Locale.ROOT) else label
    }

    /** The programme's start date, as the replay buttons name it. */
    private fun PastAsset.getStartDateText(): String = TimeLabelProvider.formatDate(startTime, preferredLocale.value)

    /** The prices of the asset's deals that have one. */
    private fun ShortAsset.getPriceList(): List<Int> = deals.orEmpty().mapNotNull { it.price }

    /**
     * Mutates the shared enum constant and returns it, so callers can chain the call.
     */
    private fun ButtonAction.setLabelAndSubtitle(label: String, subtitle: String?): ButtonAction {
        this.label = label
        this.subtitle = subtitle
        return this
    }

    /**
     * Missing or blank preferences give false, and so does a parsed option of NONE or UNSUPPORTED.
     * Any other parsed option allows the upsell action.
     */
    private fun hasUpsellOption() = sharedPrefs.getUpsellOption()?.ifBlank { null }
            ?.let { UpsellParams.UpsellOption.parse(it) }
            ?.let { it != UpsellParams.UpsellOption.NONE && it != UpsellParams.UpsellOption.UNSUPPORTED }
            ?: false

    /**
     * Label, subtitle and labelParams are var properties on singleton constants, so they carry
     * per-asset values between calls. Buttons are highlighted and uppercased unless a constant
     * sets them otherwise.
     */
    enum class ButtonAction(var label: String, val icon: String?, val isHighlighted: Boolean = true, val capitals: Boolean = true,
                            var subtitle: String? = null, var labelParams: List<String>? = null,
                            val posterDrawableIcon: String? = null) {
        WATCH("sg.ui.action.watch", "e94d"),
        WATCH_EPISODE("sg.ui.action.watch.episode_season", "e94d"),
        WATCH_REPLAY_PVR("sg.ui.action.watch.show_date", "e913"),
        WATCH_AGAIN("sg.ui.action.watch.again", "e94d"),

        CONTINUE_WATCHING("sg.ui.action.watch.continue", "e94d"),
        CONTINUE_WATCHING_EPISODE("sg.ui.action.watch.continue.episode_season", "e94d"),
        CONTINUE_REPLAY_PVR("sg.ui.action.watch.continue.show_date", "e913"),

        /**
         * The empty label is always replaced by rentLabel before this constant is returned.
         */
        RENT("", "e9c4"),
        /**
         * This and COMING_SOON are not highlighted and keep their translated case.
         */
        RENT_NOT_ALLOWED("sg.ui.vod.renting.not_allowed", null, false, false),

        GET_NOW("sg.ui.action.getnow", "e9c4", ),
        COMING_SOON("sg.ui.details.vod.available_soon", null, false, false),
        DEMO_USER("sg.ui.action.signin", "e9c4", posterDrawableIcon = "e9c4")
    }
}
