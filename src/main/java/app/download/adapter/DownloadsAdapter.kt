/*
 * Turns download states into RecyclerView rows: a flat list of download rows, or, with series
 * grouping, rows sorted by season and episode with a season header before each new season. Each
 * public change rebuilds the whole row list from the cached items and the current maps, and
 * DownloadsDiffCallback compares it against the shown rows. View type 1 rows carry
 * DownloadHolderData and type 2 rows carry a season number.
 */
package app.download.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.adapter.item.BaseViewHolder
import app.adapter.item.ImageRowItem
import app.adapter.item.ListItem
import app.di3.TranslationService
import app.download.quality.DownloadsFragment.Mode
import app.download.util.groupEpisodes
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.tvapi.library.collection.countItemsOfType
import tv.norvator.download_to_go.exoplayer.model.seasonNumber
import tv.norvator.download_to_go.exoplayer.model.DownloadState2

internal class DownloadsAdapter(
    private val recommendedWidth: Int,
    private var adapterImageType: AdapterImageType,
    private val clickListener: Listener,
    private val translator: TranslationService,
    private val isTablet: Boolean,
    private val recommendedWidthForRegular: Int,
    private val calculatedHeight: Int,
    ) : RecyclerView.Adapter<BaseViewHolder<*, DownloadsAdapter.Listener>>(), ImageRowItem {

    /**
     * Rows currently shown; they change only through updateData, after the diff against them has
     * been computed.
     */
    private val data: ArrayList<ListItem<Any>> = arrayListOf()
    /**
     * Output of groupEpisodes, reused by every rebuild that gets no new items.
     */
    private val items = ArrayList<DownloadsAdapterItem>()
    private var mode = Mode.NORMAL

    /**
     * Selection by download id; an id missing from the map is shown unchecked.
     */
    private var checkStateMap = hashMapOf<String, Boolean>()
    /**
     * Progress by download id; a missing id gives null progress in the row.
     */
    private var progressStateMap = hashMapOf<String, Int>()

    /**
     * Copied into row data only at bind time and not compared by the diff, so changing it alone
     * rebinds no rows.
     */
    private var isGrid =  false

    private var isSeriesGroupingEnabled: Boolean = false

    override val imageType: AdapterImageType get() = adapterImageType

    override val iconRes: Int get() = calculatedHeight

    override val rowIndex: Int get() = recommendedWidthForRegular


    override val columnIndex: Int get() = recommendedWidth

    private fun updateData(newList: ArrayList<ListItem<Any>>) {
        val diff = DiffUtil.calculateDiff(DownloadsDiffCallback(newList, data))
        diff.dispatchUpdatesTo(this)
        data.clear()
        data.addAll(newList)
    }

    private fun rebuildItems(
        items: List<DownloadsAdapterItem>,
        mode: Mode,
        checkStateMap: Map<String, Boolean>,
        progressStateMap: HashMap<String, Int>,
    ) {
        val newData = if (isSeriesGroupingEnabled) {
            buildGroupedItems(items, mode, checkStateMap, progressStateMap)
        } else {
            buildFlatItems(items, mode, checkStateMap, progressStateMap)
        }

        updateData(newData)
    }

    private fun buildGroupedItems(
        items: List<DownloadsAdapterItem>,
        mode: Mode,
        checkStateMap: Map<String, Boolean>,
        progressStateMap: HashMap<String, Int>,
    ) : ArrayList<ListItem<Any>> {
        val list = arrayListOf<ListItem<Any>>()
        // Sorting by season, then episode number, lets one pass add a header whenever the season
        // rises.
        val sortedItems = items.sortedWith(
            compareBy<DownloadsAdapterItem>(
                { it.downloadStream.download.seasonNumber() },
                { it.downloadStream.download.assetData.episodeNumber },
            ))

        // Starting at -1 gives the first season of 0 or higher a header, e.g. seasons 1, 1, 2 give
        // header 1, two rows, header 2, one row; a season of -1 or lower never gets one.
        var lastSeason = -1
        sortedItems.forEach {
            val s = it.downloadStream.download.seasonNumber()
            if (s > lastSeason) {
                addSeasonHeader(list, s).also { lastSeason = s }
            }
            val ds = it.downloadStream.download.id
            val isChecked = checkStateMap[ds] ?: false
            val progress = progressStateMap[ds]
            val data = DownloadItemViewHolder.DownloadHolderData(it, mode, isChecked, progress, null)
            // View type 1 marks a download row.
            list.add(ListItem<Any>(1, data))

        }
        return list
    }

    private fun addSeasonHeader(list: ArrayList<ListItem<Any>>, s: Int) {
        // View type 2 carries the season number itself as row data, which SeasonViewHolder binds.
        list.add(ListItem<Any>(2, s))
    }

    private fun buildFlatItems(
        items: List<DownloadsAdapterItem>,
        mode: Mode,
        checkStateMap: Map<String, Boolean>,
        progressStateMap: HashMap<String, Int>,
    ) : ArrayList<ListItem<Any>> {
        val list = arrayListOf<ListItem<Any>>()
        items.forEach {
            val ds = it.downloadStream.download.id
            val isChecked = checkStateMap[ds] ?: false
            val progress = progressStateMap[ds]
            val data = DownloadItemViewHolder.DownloadHolderData(it, mode, isChecked, progress, null)
            list.add(ListItem<Any>(1, data))
        }
        return list
    }

    fun setGrid(grid: Boolean) {
        isGrid = grid
    }

    fun setMode(mode: Mode) {
        // Leaving selection mode drops every selection, so rows rebuild unchecked.
        if (mode == Mode.NORMAL) {
            checkStateMap.clear()
        }
        // Rows are built with the new mode before the field is stored, so both agree once this
        // returns.
        rebuildItems(items, mode, checkStateMap, progressStateMap)
        this.mode = mode
    }

    fun updateCheckStates(checkStateMap: Map<String, Boolean>) {
        // Incoming entries win: {a=true, b=false} merged with {b=true} gives {a=true, b=true}, in
        // a new map.
        val combinedMap = HashMap(this.checkStateMap).also { map ->
            checkStateMap.forEach { (k, v) ->
                map[k] = v
            }
        }
        rebuildItems(items, mode, combinedMap, progressStateMap)
        this.checkStateMap = combinedMap
    }

    fun setItems(items: List<DownloadState2>, isSeriesGroupingEnabled: Boolean) {
        this.isSeriesGroupingEnabled = isSeriesGroupingEnabled
        // The flag is stored first because rebuildItems reads it to choose grouped or flat rows,
        // and new download holders receive it.
        val grouped = items.groupEpisodes(this.isSeriesGroupingEnabled)
        this.items.clear()
        this.items.addAll(grouped)
        rebuildItems(grouped, mode, checkStateMap, progressStateMap)
    }

    fun setProgressStateMap(progressStateMap: HashMap<String, Int>) {
        rebuildItems(items, mode, checkStateMap, progressStateMap)
        this.progressStateMap = progressStateMap

    }

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int = data[position].viewType

    fun clearCheckStates() {
        checkStateMap.clear()
        rebuildItems(items, mode, emptyMap(), progressStateMap)
    }

     /**
      * Returns the adapter's own map, not a copy, so edits by the caller affect later rebuilds.
      */
     fun getCheckStateMap(): HashMap<String, Boolean> {
         return checkStateMap
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*, Listener>, position: Int) {
        val item = data[position]

        // The data object stored in the row list is updated in place, so it keeps the latest
        // position and grid flag.
        val positionInList = data.countItemsOfType(1, position)
        (item.data as? DownloadItemViewHolder.DownloadHolderData)?.apply {
            this.positionInList = positionInList
            isGrid = this@DownloadsAdapter.isGrid
        }
        (holder as BaseViewHolder<ListItem<Any>, Listener>).bind(item, clickListener, null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*, Listener> {
      return when (viewType) {
          // Any view type other than 2 gets a download row holder.
          2  -> SeasonViewHolder(parent, translator)
          else ->  DownloadItemViewHolder(parent, translator, isSeriesGroupingEnabled, isTablet)
      }
    }

    interface Listener {
        fun onItemClick(item: DownloadsAdapterItem, isSeriesGroupingEnabled: Boolean)
        fun onItemCheckChanged(offlineDownload: DownloadState2, currentState: Boolean, isSeriesGroupingEnabled: Boolean)
        fun onTitleClick(title: String, item: DownloadState2)
        fun getCheckStates(items: List<DownloadState2>, isSeriesGroupingEnabled: Boolean): HashMap<String, Boolean>
        fun onItemAction(offlineDownload: DownloadState2, currentState: Boolean, isSeriesGroupingEnabled: Boolean)
    }

    fun refreshCheckStates() {
        // Asks the listener for states of the current items and merges them over the existing
        // selection.
        updateCheckStates(clickListener.getCheckStates(items = items.map { it.downloadStream }, isSeriesGroupingEnabled = isSeriesGroupingEnabled))
    }

    fun isSeriesGroupingEnabled() = isSeriesGroupingEnabled

    fun setCheckStateMap(checkStateMap: HashMap<String, Boolean>) {
        // Replaces the map without rebuilding rows; the states show at the next rebuild.
        this.checkStateMap = checkStateMap
    }

    fun getData(): ArrayList<ListItem<Any>> {
        return data
    }

}
