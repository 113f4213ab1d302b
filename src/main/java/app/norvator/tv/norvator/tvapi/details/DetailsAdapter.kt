/*
 * Builds and shows the rows of an asset details screen in a RecyclerView. Settable state (the
 * current asset, its episode, episode row groups, related rows, the selected row and season) is
 * held in observable properties, and most of them call update() when set. update() rebuilds the
 * list in a fixed order: a title item, a floating related-content tab row, an optional season
 * header, and then either a grid row or one item per next asset. DiffUtil compares the new list
 * with the old one before the backing list is swapped. Other properties such as downloads,
 * reminders and markers refresh nothing on their own and are only read on the next rebuild.
 */
package app.norvator.tv.norvator.tvapi.details

import app.adapter.item.BaseViewHolder
import app.adapter.item.DebugUpdateListener
import app.adapter.item.ListDiffCallback
import app.adapter.item.ListItem
import app.adapter.item.ListItemData
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.CreditData
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.ModalCastData
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortBookmark
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesPvr
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.appendSeriesTitle
import app.norvator.tv.norvator.model.tvapi.response.ShortStopMarker
import app.norvator.tv.norvator.model.vod.ButtonModel
import app.norvator.tv.norvator.model.vod.RentModel
import app.norvator.tv.norvator.tvapi.details.view.DetailsActionView
import app.norvator.tv.norvator.tvapi.details.view.FloatingRelatedRow
import app.prefs2.UserPreferences
import app.prefs2.seriesAssetId
import app.prefs2.getTitleOrSeriesTitle
import app.prefs2.groupCreditsByRole
import app.prefs2.isDownloadable
import app.prefs2.parseSeasonNumber
import app.prefs2.withChannelData
import app.config.FeatureConfig
import app.details.DetailsActionModel
import app.details.RowSelectionModel
import app.details.SeasonIndicatorModel
import app.download.DetailsRowView
import app.download.DetailsView
import app.download.EpisodeItemViewHolder
import app.download.FloatingRelatedRowItem
import app.download.SeasonHeaderViewHolder
import kotlinx.coroutines.flow.StateFlow
import nl.wellaria.vlaanderen.R
import app.components.RecordingInfo
import app.series.SeriesLabelProvider
import app.di3.TranslationService
import tv.norvator.download_to_go.exoplayer.model.DownloadEntry
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import java.util.Locale
import javax.inject.Inject
import kotlin.properties.Delegates

class DetailsAdapter : RecyclerView.Adapter<BaseViewHolder<*, *>>(), ListItemData,
    DebugUpdateListener {

    /**
     * Combines the row, season-selection and floating-row listener contracts with the action hooks
     * the details views call.
     */
    interface Callback : DetailsRowView.RowCallback, SeasonHeaderViewHolder.SeasonSelectionListener, FloatingRelatedRow.RowCallback {

        fun setActionsVisible(isVisible: Boolean)

        fun onActionsClicked(actions: List<DetailsActionView.ActionItem>, shortAsset: ShortAsset)

        fun onVodAction(vod: ShortVod)

        fun onRecordAsset(shortAsset: ShortAsset)

        fun onAssetClicked(shortAsset: ShortAsset)

        fun onTitleAction(title: String)

        fun onItemAction(detailsItem: DetailsItem)

        fun onSeriesAction(shortAsset: ShortAsset)

        fun onPlayAsset(shortAsset: ShortAsset, autoPlay: Boolean, playlist: String)

        fun onInfoAction(shortAsset: ShortAsset)

        fun onCastAction(shortAsset: ShortAsset)

        fun onRefreshAction()

        fun onPvrAction(pvr: ShortPvr)

        fun onRentAction(rentModel: RentModel)

        fun onBackAction()

        fun onDownloadAction(state: DownloadState?, shortAsset: ShortAsset, clickableCallback: (Boolean) -> Unit)

        fun onRowSelected(detailsAssetRow: DetailsAssetRow)
    }

    companion object Holder {
        /**
         * Upper bound on how many credit role groups buildModalCastData takes from an asset.
         */
        private const val MAX_CREDITS_INDEX = 3

        /** A typed payload builder for a list of mixed items; each item's data has the builder's type. */
        @Suppress("UNCHECKED_CAST")
        private fun <T> anyDiffFinder(diffFinder: (T, T) -> Bundle): (Any, Any) -> Bundle = diffFinder as (Any, Any) -> Bundle

        /** Recomputes the selected season of [adapter] for its episode. */
        fun syncSeasonOf(adapter: DetailsAdapter) = adapter.syncSelectedSeason()

        /** The row [adapter] selects first among [rows]. */
        fun findDefaultRowOf(adapter: DetailsAdapter, rows: Map<*, *>): DetailsAssetRow? = with(adapter) {
            // The cast assumes the caller's map is keyed by row type with row lists as values. A
            // map of any other shape fails only when the default-row lookup reads its entries.
            @Suppress("UNCHECKED_CAST")
            (rows as Map<DetailsAssetRow.Type, List<DetailsAssetRow>>).findDefaultRow()
        }

        /** The season row at [season] in [adapter]. */
        fun getRelatedRowOf(adapter: DetailsAdapter, season: Int): DetailsAssetRow? = adapter.getRelatedRowAt(season)
    }

    @Inject
    lateinit var translator: TranslationService
    @Inject
    lateinit var flavorConstants: FeatureConfig
    @Inject
    lateinit var sharedPrefs: UserPreferences
    @Inject
    lateinit var seriesVodSubtitleProvider: SeriesLabelProvider
    @Inject
    lateinit var preferredLocale: StateFlow<Locale>
    /**
     * Must be assigned before view holders are created or bound. Every holder and every
     * related-row lambda built in addRelatedRows reads it.
     */
    lateinit var callback: DetailsCallbacks.ActionCallback
    private val detailsActionModel: DetailsActionModel
    /**
     * Only written through setXPosition. Nothing in this adapter reads it.
     */
    var xPosition: Int? = null
        private set

    /**
     * The rows currently shown. update() replaces the whole list, and the view type of each entry
     * picks its holder in onCreateViewHolder.
     */
    private val items = ArrayList<ListItem<Any>>()

    /**
     * Cleared and refilled on every update(). Each related row maps to the action run when it is
     * picked: onRowSelected for season and single rows, loadNextRelated for rows from relatedRows.
     */
    var allRelatedRows = HashMap<DetailsAssetRow, (DetailsAssetRow) -> Unit>()
        private set

    /**
     * Setting the asset rebuilds the list. While it is null, update() returns at once, so no other
     * property change has any visible effect.
     */
    var currentShortAsset: CurrentAssetInfo? by Delegates.observable<CurrentAssetInfo?>(null) { _, _, _ ->
        update()
    }
    /**
     * The holder created for view type 12. Holders of type 24 are not stored here.
     */
    var currentBindedRelatedRow: FloatingRelatedRowItem? = null
        private set
    /**
     * we use this variable to know which related row to rescroll.
     */
    var positionOfRelatedRowsToRescroll = 0
        /**
         * Holds the position of the most recent bind of any FloatingRelatedRowItem, whether it was
         * a full bind or a payload bind.
         */
        private set

    /**
     * This observer and the similar empty ones below refresh nothing. A new value shows up only
     * after something else calls update().
     */
    var downloads: List<DownloadEntry> by Delegates.observable<List<DownloadEntry>>(emptyList()) { _, _, _ -> }

    var reminders: List<String> by Delegates.observable<List<String>>(emptyList()) { _, _, _ -> }

    var recordedAssets: Map<String, RecordingInfo> by Delegates.observable<Map<String, RecordingInfo>>(emptyMap()) { _, _, _ -> }

    var assetsWithMarkers: Map<String, ShortStopMarker> by Delegates.observable<Map<String, ShortStopMarker>>(emptyMap()) { _, _, _ -> }

    /**
     * Pair of `assetId` to `stopMarker` for the asset on the cast device.
     */
    var castingMarker: Pair<String, ShortStopMarker>? by Delegates.observable<Pair<String, ShortStopMarker>?>(null) { _, _, _ -> }
    var buttonModel: ButtonModel? by Delegates.observable<ButtonModel?>(null) { _, _, _ -> }

    var bookmarks: List<ShortBookmark> by Delegates.observable<List<ShortBookmark>>(emptyList()) { _, _, _ -> }

    var posterUrl: String by Delegates.observable("") { _, _, _ -> }

    var progressStateMap: Map<String, Int> by Delegates.observable<Map<String, Int>>(emptyMap()) { _, _, _ -> }

    /**
     * The default row is chosen from the new map only when no row is selected yet, so an existing
     * selection survives a reload of the rows.
     */
    var episodeRowsMap: Map<DetailsAssetRow.Type, List<DetailsAssetRow>> by Delegates.observable<Map<DetailsAssetRow.Type, List<DetailsAssetRow>>>(emptyMap()) { _, _, newValue ->
        if (selectedRow == null) {
            selectedRow = newValue.findDefaultRow()
        }
        update()
    }

    /**
     * Same rule as episodeRowsMap: a default row is picked from the episode rows only if none is
     * selected.
     */
    var relatedRows: List<DetailsAssetRow> by Delegates.observable<List<DetailsAssetRow>>(emptyList()) { _, _, _ ->
        if (selectedRow == null) selectedRow = episodeRowsMap.findDefaultRow()
        update()
    }

    /**
     * The list is rebuilt first with the old season index. Resetting selectedSeason to -1 makes
     * syncSelectedSeason recompute it from the new episode, and each season change can trigger
     * another rebuild.
     */
    var episode: ShortAsset? by Delegates.observable<ShortAsset?>(null) { _, _, _ ->
        update()
        selectedSeason = -1
        syncSelectedSeason()
    }

    var selectedRow: DetailsAssetRow? by Delegates.observable<DetailsAssetRow?>(null) { _, _, _ ->
        update()
    }

    /**
     * A new season only changes the shown rows when season rows exist, so without them the rebuild
     * is skipped.
     */
    var selectedSeason: Int by Delegates.observable(0) { _, _, _ ->
        if (episodeRowsMap.any { it.key == DetailsAssetRow.Type.SEASON }) update()
    }

    var rentModel: RentModel? by Delegates.observable<RentModel?>(null) { _, _, _ -> }

    var isTabletLandscape: Boolean by Delegates.observable(false) { _, _, _ -> }

    private var currentChannel: ShortChannel? = null
    private var rowTitle: String? = null
    internal var playlist: String? = null
    private var feedID: String? = null
    private var feedPos: (() -> Int)? = null
    private var isDeletable: Boolean? = null
    /**
     * Read when detail items are built and passed through unchanged to each of them.
     */
    var isAnyEpisodeRecorded: Boolean by Delegates.observable(false) { _, _, _ -> }
    private val recodLabel: String
    private val uncheduleLabel: String

    init {
        // Injection must run first because the lines below read the injected translator.
        ExApplication.appComponent().inject(this)
        detailsActionModel = DetailsActionModel(translator)
        // Both labels are translated once here. A missing translation becomes an empty string
        // rather than null.
        recodLabel = translator.translate("sg.ui.action.record").orEmpty()
        uncheduleLabel = translator.translate("sg.ui.action.record.series.unschedule").orEmpty()
    }

    override fun getItemCount(): Int = items.size

    /**
     * The view types in use are 0 for the title, 3 and 103 for grid rows, 7 and 9 for episodes, 8
     * for the season header, 10 for the spacer, and 12 and 24 for floating related rows.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    /**
     * These ListItemData members expose private fields. Reading imageUrl returns playlist, and
     * setting imageUrl overwrites playlist.
     */
    override val subtitle: String?
        get() = rowTitle

    override val countProvider: (() -> Int)?
        get() = feedPos

    override val isHighlighted: Boolean?
        get() = isDeletable

    override var imageUrl: String?
        get() = playlist
        set(value) {
            playlist = value
        }

    override val title: String?
        get() = feedID

    /**
     * Return true if the view type is the one of the related rows.
     */
    fun isItemViewTypeRelated(itemPosition: Int) = getItemViewType(itemPosition) == 12

    /**
     * Picks the id whose details are current. A channel gives the id of its now-airing programme,
     * a series type gives the selected episode's id, and any other asset gives its own id.
     */
    private fun getCurrentAssetId(): String? {
        val shortAsset = currentShortAsset?.asset
        return when (shortAsset) {
            is ShortChannel -> shortAsset.now?.id
            is ShortSeriesPvr, is ShortSeriesEpg, is ShortSeriesVod -> episode?.id
            else -> shortAsset?.id
        }
    }

    /**
     * A season selection is resolved by index through selectedSeason into the season rows. Any
     * other selection is swapped for the row in allRelatedRows that has the same key, or kept as
     * it is when no such row exists.
     */
    private fun findCurrentRow(): DetailsAssetRow? {
        return if (selectedRow?.type == DetailsAssetRow.Type.SEASON) {
            getRelatedRowAt(selectedSeason)
        } else findRowByKey(selectedRow)
    }

    /**
     * Prefers the first season row. If there is no season entry, or its list is empty, it falls
     * back to the first row of the first SINGLE or SINGLE_GRID entry in the map's iteration order.
     */
    private fun Map<DetailsAssetRow.Type, List<DetailsAssetRow>>.findDefaultRow(): DetailsAssetRow? {
        return entries.firstOrNull { it.key == DetailsAssetRow.Type.SEASON }?.value?.firstOrNull()
                ?: entries.firstOrNull {
                    it.key == DetailsAssetRow.Type.SINGLE || it.key == DetailsAssetRow.Type.SINGLE_GRID
                }?.value?.firstOrNull()
    }

    /**
     * Gathers per-asset state into one DetailsItem. idToCheck is the key for recordings,
     * reminders, stop markers and downloads, so it can differ from the asset whose data is shown.
     */
    private fun buildDetailsItem(mainAsset: ShortAsset,
                                 idToCheck: String? = mainAsset.id,
                                 modalCastData: ModalCastData? = null,
                                 episode: ShortAsset? = null,
                                 shouldShowDownloadActionView: Boolean = false
    ): DetailsItem {
        // A channel's details describe its current programme, so bookmark matching below uses that
        // programme.
        val asset: ShortAsset? = if (mainAsset is ShortChannel) mainAsset.now as ShortEpg? else mainAsset
        val seasonNumbers = episodeRowsMap[DetailsAssetRow.Type.SEASON]?.mapNotNull { seasonRow -> seasonRow.seasonNumber }
                ?: emptyList()

        // A missing recording entry reads as false for all three recording flags.
        val isSeriesRecorded = recordedAssets[idToCheck]?.isSeriesRecorded() ?: false
        val recordLabel = if (isSeriesRecorded) uncheduleLabel else recodLabel
        // The expand icon shows only on the item for the current asset, and only when the button
        // model asks for episode info.
        val shouldShowExpandIcon = getCurrentAssetId() == idToCheck && buttonModel?.shouldShowEpisodeInfo == true
        val isReminderSet = reminders.contains(idToCheck)
        val isRecordable = recordedAssets[idToCheck]?.isRecordable() ?: false
        val isSingleRecorded = recordedAssets[idToCheck]?.isSingleRecorded() ?: false
        // An item counts as bookmarked when a bookmark matches either the asset's own id or its
        // series id.
        val isBookmarked = bookmarks.any {
            val isMainAssetBookmarked = it.id == asset?.id
            val isSeriesAssetBookmarked = it.id == asset?.seriesAssetId
            isMainAssetBookmarked || isSeriesAssetBookmarked
        }
        val rentModel = rentModel
        val buttonModel = buttonModel
        val stopMarker = findStopMarker(idToCheck)
        val label = translator.translate("sg.ui.action.record.series.remove").orEmpty()
        val isAnyEpisodeRecorded = isAnyEpisodeRecorded
        val posterUrl = posterUrl
        // Both values come from the first download whose asset id equals idToCheck. Progress is
        // looked up by that download's own id, not by the asset id.
        val downloadState = downloads.firstOrNull { download -> download.item.assetData.assetId == idToCheck }?.item?.state?.state
        val downloadProgress = progressStateMap[downloads.firstOrNull { download -> download.item.assetData.assetId == idToCheck }?.item?.id]
        val channel = currentChannel
        val downloadLabel = translator.translate("sg.ui.action.download").orEmpty()

        return DetailsItem(mainAsset, shouldShowExpandIcon, isReminderSet, isRecordable, isSingleRecorded, isSeriesRecorded, isBookmarked, rentModel, buttonModel, stopMarker, episode, seasonNumbers, recordLabel, posterUrl, label, isAnyEpisodeRecorded, downloadState, downloadProgress, shouldShowDownloadActionView, channel, false, downloadLabel, modalCastData)
    }

    /**
     * Builds holders for each view type listed above. Types 3 and 103 both map to RowViewHolder
     * whatever isTabletLandscape is now, so a holder survives a change of orientation flag.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*, *> {
        val context = parent.context
        return when (viewType) {
            TitleViewHolder.viewType -> {
                val view = DetailsView(translator, callback, flavorConstants, detailsActionModel, context)
                TitleViewHolder(view)
            }
            RowViewHolder.getViewType(isTabletLandscape), RowViewHolder.getViewType(!isTabletLandscape) -> {
                val view = DetailsRowView(seriesVodSubtitleProvider, context)
                RowViewHolder(view)
            }
            // The same holder class serves both episode layouts. The flag passed is true only for
            // type 9.
            7, 9 -> EpisodeItemViewHolder(parent, translator, preferredLocale.value, flavorConstants, viewType == 9, detailsActionModel, callback)
            8 -> {
                SeasonHeaderViewHolder(parent, translator)
            }
            SpacerViewHolder.viewType -> SpacerViewHolder.createSpacer(context)
            24 -> {
                FloatingRelatedRowItem(FloatingRelatedRow(context))
            }
            12 -> {
                val relatedRow = FloatingRelatedRowItem(FloatingRelatedRow(context))
                // Only the type 12 holder is remembered, and a newer one replaces the older.
                currentBindedRelatedRow = relatedRow
                relatedRow
            }
            else -> throw IllegalArgumentException("Received unsupported viewType '$viewType'.")
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*, *>, position: Int) {
        @Suppress("UNCHECKED_CAST")
        (holder as? BaseViewHolder<ListItem<Any>, Callback>)?.bind(items[position], callback)
        /**
         * Store the binded Position only
         */
        if (holder is FloatingRelatedRowItem) {
            positionOfRelatedRowsToRescroll = position
        }
    }

    /**
     * Payloads are treated as Bundles because every diffFinder in this adapter produces Bundles.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*, *>, position: Int, payloads: MutableList<Any>) {
        @Suppress("UNCHECKED_CAST")
        (holder as? BaseViewHolder<ListItem<Any>, Callback>)?.bind(items[position], callback, payloads as MutableList<Bundle>)
        if (holder is FloatingRelatedRowItem) {
            positionOfRelatedRowsToRescroll = position
        }
    }

    /**
     * For a VOD series, returns the selected episode only when it has a stop marker or is the
     * asset being cast, and null otherwise. Every other asset is returned unchanged.
     */
    private fun resolveSeriesVodAsset(asset: ShortAsset): ShortAsset? {
        return if (asset is ShortSeriesVod) {
            val episode = episode
            when {
                episode != null && (assetsWithMarkers[episode.id] != null || castingMarker?.first == episode.id) -> episode
                else -> null
            }
        } else asset
    }

    /**
     * Runs only after selectedSeason was reset to -1, so a season the user picked is kept. For
     * example, with season rows numbered 1, 2 and 3 and an episode in season 2, the index is 1. A
     * season that is unknown or not positive falls back to index 0, and with no season rows the
     * result is -1.
     */
    private fun syncSelectedSeason() {
        if (selectedSeason != -1) {
            return
        }

        val episodeSeasonNumber = episode?.parseSeasonNumber()?.takeIf { it > 0 } ?: 0

        selectedSeason = episodeRowsMap[DetailsAssetRow.Type.SEASON]
                ?.indexOfFirst { it.seasonNumber == episodeSeasonNumber }
                ?.coerceAtLeast(0)
                ?: -1
    }

    /**
     * Takes at most MAX_CREDITS_INDEX role groups, in the order groupCreditsByRole returns them.
     * An asset without credits yields an empty list.
     */
    private fun buildModalCastData(rolesAsset: ShortAsset, isRoleClickable: Boolean): ModalCastData {
        val creditDataList = ArrayList<CreditData>()

        rolesAsset.groupCreditsByRole()?.entries?.take(MAX_CREDITS_INDEX)?.forEach { role ->
            creditDataList += CreditData(role, rolesAsset.id, isRoleClickable)
        }

        val title = rolesAsset.title
        val preferences = sharedPrefs

        return ModalCastData(title, creditDataList, preferences.isAdultContentBlocked(), preferences.getOnDemandComponentId())
    }

    /**
     * The tab list pairs a key or query with a label. A season only adds its first row, keyed by
     * that row's key and labelled with the translated episodes text. A single row without a query
     * is kept out of the tabs but is still registered in allRelatedRows.
     */
    private fun addRelatedRows(newItems: ArrayList<ListItem<Any>>) {
        val relatedRows = ArrayList<Pair<String, String?>>()
        // Cleared first so rows from an earlier asset cannot stay selectable.
        allRelatedRows.clear()
        episodeRowsMap.findSeasonRows()?.firstOrNull()?.let { firstSeason ->
            relatedRows += firstSeason.key to translator.translate("sg.ui.action.episodes")
            allRelatedRows[firstSeason] = {
                callback.onRowSelected(it)
            }
        }
        episodeRowsMap.entries.forEach { entry ->
            if (entry.key == DetailsAssetRow.Type.SINGLE || entry.key == DetailsAssetRow.Type.SINGLE_GRID) {
                entry.value.forEach { row ->
                    row.collectionRow.query?.let { cq -> relatedRows += cq to row.title }
                    allRelatedRows[row] = {
                        callback.onRowSelected(it)
                    }
                }
            }
        }
        this.relatedRows.forEach { row ->
            row.collectionRow.query?.let { cq ->
                relatedRows += cq to row.title
            }
            allRelatedRows[row] = {
                callback.loadNextRelated(it)
            }
        }
        // The tab row is added only when some row is selected, because its model needs the
        // selected key. Its id is fixed by its section, so DiffUtil treats it as the same item
        // across rebuilds.
        selectedRow?.let { row ->
            newItems.add(
                    ListItem<Any>(
                            viewType = 12,
                            data = RowSelectionModel(relatedRows.map { it.first to it.second.orEmpty() }, row.key),
                            id = DetailsSection.DETAILS_RELATED_CONTENT.ordinal,
                            diffFinder = anyDiffFinder(FloatingRelatedRowItem.diffFinder)
                    )
            )
        }
    }

    /**
     * Returns null when there are no season rows or the position is out of range.
     */
    fun getSeasonTitle(position: Int): String? {
        return episodeRowsMap[DetailsAssetRow.Type.SEASON]?.getOrNull(position)?.title
    }

    private fun getRelatedRowAt(season: Int): DetailsAssetRow? {
        return episodeRowsMap.findSeasonRows()?.getOrNull(season)
    }

    private fun Map<DetailsAssetRow.Type, List<DetailsAssetRow>>.findSeasonRows() =
            entries.find { it.key == DetailsAssetRow.Type.SEASON }?.value

    /**
     * The cast device's marker takes priority when it belongs to the same asset. Otherwise the
     * locally known marker is used.
     */
    private fun findStopMarker(infoAssetId: String?): ShortStopMarker? {
        return castingMarker?.takeIf { it.first == infoAssetId }?.second
                ?: assetsWithMarkers[infoAssetId]
    }

    /**
     * Matches on the key string, so an equal-keyed row from the rebuilt map replaces a stale
     * selected instance.
     */
    private fun findRowByKey(selectedRow: DetailsAssetRow?) =
            allRelatedRows.entries.find { it.key.key == selectedRow?.key }?.key
                    ?: selectedRow

    /**
     * Does nothing for an unknown key. A match sets selectedRow, which rebuilds the list.
     */
    fun selectRowByKey(key: String) {
        allRelatedRows.entries.firstOrNull { it.key.key == key }?.key?.let {
            selectedRow = it
        }
    }

    /**
     * Setting selectedRow to null triggers update(), which refills the map from the current rows.
     * With no selection, the related-content item is left out.
     */
    fun clearRelatedRows() {
        allRelatedRows.clear()
        selectedRow = null
    }

    /**
     * Replaces the map without a rebuild. New progress shows on the next update().
     */
    fun replaceProgressStateMap(map: HashMap<String, Int>) {
        progressStateMap = map
    }

    fun setXPosition(position: Int) {
        xPosition = position
    }

    /**
     * Season rows show only for a selected season row on a non-sport asset. There must be more
     * than one season, or a single season with a non-blank title and a query. One untitled season
     * therefore shows no header.
     */
    private fun shouldShowSeasonRows(episodeRowsMap: Map<DetailsAssetRow.Type, List<DetailsAssetRow>>,
                                     selectedRowType: DetailsAssetRow.Type?,
                                     isSportEvent: Boolean
    ): Boolean {
        val isSelectedDetailsRowTypeSeason = selectedRowType == DetailsAssetRow.Type.SEASON && !isSportEvent

        val seasonRows = episodeRowsMap.findSeasonRows()
        val hasMultipleSeasons = seasonRows?.let {
            it.size > 1 || (it.getOrNull(0)?.run {
                !title.isNullOrBlank() && collectionRow.query != null
            } == true)
        } ?: false

        return isSelectedDetailsRowTypeSeason && hasMultipleSeasons
    }

    /**
     * Adds one episode item per next asset, keyed by the hash of its id. The series title is added
     * only when the current asset belongs to the same series.
     */
    private fun addNextAssets(detailsAssetRow: DetailsAssetRow, newItems: ArrayList<ListItem<Any>>, isLandscape: Boolean) {
        detailsAssetRow.nextAssetsModel.assets.forEach { asset ->
            val assetWithChannel = asset.withChannelData(currentChannel)
            val seriesTitle = currentShortAsset?.asset?.takeIf {
                it.seriesAssetId != null && it.seriesAssetId == asset.seriesAssetId
            }?.getTitleOrSeriesTitle()
            newItems.add(ListItem(
                    viewType = EpisodeItemViewHolder.columnCount(isLandscape),
                    data = buildDetailsItem(assetWithChannel.appendSeriesTitle(seriesTitle))
                            .copy(withShortDescription = detailsAssetRow.withShortDescription),
                    id = asset.id.hashCode()))
        }
    }


    private fun addTitleItem(asset: ShortAsset, newItems: ArrayList<ListItem<Any>>) {
        // Recording and marker state is looked up by the episode id when an episode is set, except
        // for plain VOD assets, which always use their own id.
        val assetId = if (asset is ShortVod) asset.id else episode?.id ?: asset.id
        val mainAsset = if (buttonModel?.shouldShowEpisodeInfo == true) episode ?: asset else asset
        // Credit roles are clickable only when the cast asset is a VOD.
        val castData = buildModalCastData(mainAsset, mainAsset.type == AssetType.VOD)
        val episode = this.episode
        val resolved = resolveSeriesVodAsset(asset)
        // Download is offered only when the resolved asset is downloadable and the episode (or the
        // asset, if no episode is set) has no series id.
        val canDownload = (resolved?.isDownloadable(flavorConstants) ?: false) && (this.episode ?: asset).seriesAssetId == null
        val item = buildDetailsItem(asset, assetId, castData, episode, canDownload)
        newItems.add(ListItem(viewType = TitleViewHolder.viewType, data = item, id = DetailsSection.DETAILS_TITLE.ordinal))
    }

    /**
     * Stores the channel without rebuilding. New items pick it up on the next update().
     */
    fun setCurrentChannel(currentChannel: ShortChannel?) {
        this.currentChannel = currentChannel
    }

    /**
     * Fill adapter with items
     */
    override fun update() {
        // Nothing is built without a current asset, and the shown list stays as it was.
        currentShortAsset ?: return

        val newItems = ArrayList<ListItem<Any>>()
        var isSportEvent = false
        currentShortAsset?.asset?.let {
            addTitleItem(it, newItems)
            isSportEvent = it.sportEvent
        }
        // Must run before findCurrentRow, which looks the selection up in the allRelatedRows map
        // filled here.
        addRelatedRows(newItems)
        if (shouldShowSeasonRows(episodeRowsMap, selectedRow?.type, isSportEvent)) {
            episodeRowsMap.findSeasonRows()?.let { seasons ->
                val labels = seasons.map { it.title.orEmpty() }
                // Header item carrying all season labels and the selected index. It has no
                // explicit id.
                val item = ListItem<Any>(viewType = 8, data = SeasonIndicatorModel(labels, selectedSeason), diffFinder = anyDiffFinder(SeasonHeaderViewHolder.diffFinder))
                newItems.add(item)
            }
        }
        // A grid row is added as one item keyed by the hash of its key. Other row types expand
        // into one item per asset, using the wide layout when the row's images are landscape.
        findCurrentRow()?.let { row ->
            if (row.type == DetailsAssetRow.Type.SINGLE_GRID) {
                newItems.add(ListItem(
                        viewType = RowViewHolder.getViewType(isTabletLandscape),
                        data = row,
                        id = row.key.hashCode()))
            } else {
                addNextAssets(row, newItems, row.imageType == AdapterImageType.LANDSCAPE)
            }
        }
        // The diff is computed between the old and new lists and dispatched before the backing
        // list is replaced with the new items.
        DiffUtil.calculateDiff(ListDiffCallback(items, newItems)).dispatchUpdatesTo(this)
        items.clear()
        items.addAll(newItems)
    }

    /**
     * Shows the DetailsItem through a DetailsView. The callback and payloads are ignored because
     * the view got its callback when it was created.
     */
    class TitleViewHolder(itemView: View) : BaseViewHolder<ListItem<DetailsItem>, Callback>(itemView) {

        override fun bind(itemData: ListItem<DetailsItem>, callback: Callback?, payloads: List<Bundle>?) {
            val detailsView = itemView as DetailsView
            detailsView.setData(itemData.data)
        }

        companion object {
            const val viewType = 0
        }
    }

    class RowViewHolder(itemView: DetailsRowView) : BaseViewHolder<ListItem<DetailsAssetRow>, Callback>(itemView) {

        private val rowView: DetailsRowView = itemView

        override fun bind(itemData: ListItem<DetailsAssetRow>, callback: Callback?, payloads: List<Bundle>?) {
            // Binding is skipped entirely when no callback is given.
            rowView.bindRow(itemData.data, callback ?: return, payloads)
        }

        companion object {
            /**
             * Two view types keep the portrait and tablet-landscape layouts of grid rows apart in
             * the recycled view pool.
             */
            private const val viewType = 3
            private const val landscapeViewType = 103

            @JvmStatic
            fun getViewType(isTabletLandscape: Boolean): Int = if (isTabletLandscape) landscapeViewType else viewType
        }
    }

    /**
     * Fixed-height blank item that binds nothing. Its height comes from the spaceDouble dimension.
     */
    class SpacerViewHolder(itemView: View) : BaseViewHolder<ListItem<String>, Callback>(itemView) {

        override fun bind(itemData: ListItem<String>, callback: Callback?, payloads: List<Bundle>?) {}

        companion object {
            const val viewType = 10

            fun createSpacer(context: Context): SpacerViewHolder {
                val spacer = View(context).apply {
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.resources.getDimension(R.dimen.spaceDouble).toInt())
                }
                return SpacerViewHolder(spacer)
            }
        }
    }

    /**
     * The ordinals serve as stable item ids for the title (0) and the related-content tab row (1).
     */
    enum class DetailsSection {
        DETAILS_TITLE,
        DETAILS_RELATED_CONTENT
    }
}
