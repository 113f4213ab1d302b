/*
 * Shows live TV channels in a RecyclerView by turning a ViewState into rows. Loading gives one
 * progress row, Empty gives one empty-state row with translated text, and Populated gives one row
 * per channel. setChannelsState stores the state and rebuilds the rows. The first fill uses
 * notifyDataSetChanged; later fills go through ChannelDiffCallback, so only changed rows are
 * rebound with Bundle payloads. On bind, each channel row's data is stamped with its position and
 * device type, and the listener in callback is passed to the holder.
 */
package app.livetv.adapter

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.adapter.item.ImageRowItem
import app.di3.TranslationService
import app.livetv.AdapterType2
import app.livetv.adapter.LiveTvChannelViewHolder.LiveTvViewHolderData
import app.livetv.isTabletOrPlayer
import app.norvator.tv.norvator.tvapi.library.collection.countItemsOfType
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ViewState
import app.ui.components.EmptyStateViewHolder
import app.ui.components.IndeterminateProgressView
import app.ui.components.PlaceholderViewHolder

class LiveTVAdapter(private val adapterType: AdapterType2,
                    private val translator: TranslationService,
                    private val recommendedWidth: Int,
                    private var adapterImageType: AdapterImageType,
                    private val recommendedWidthForRegular: Int,
                    private val calculatedHeight: Int) : RecyclerView.Adapter<BaseViewHolder<*, LiveTVAdapter.ChannelActionListener>>(), ImageRowItem {

    /**
     * Starts as Loading, but items stays empty until setChannelsState is first called, so nothing
     * is shown before then.
     */
    private var channelsState: ViewState<List<BouquetChannelModel>> = ViewState.Loading()
    /**
     * Must be assigned before the first bind, since both bind methods pass it to the holder.
     */
    lateinit var callback: ChannelActionListener
    private val items = arrayListOf<ListItem<Any>>()

    fun getChannels(): List<BouquetChannelModel> {
        // Returns an empty list in every state except Populated.
        return (channelsState as? ViewState.Populated)?.data ?: emptyList()
    }

    fun getItems(): ArrayList<ListItem<Any>> = items
    override val imageType: AdapterImageType get() = adapterImageType
    override val iconRes: Int get() = calculatedHeight
    override val rowIndex: Int get() = recommendedWidthForRegular
    override val columnIndex: Int get() = recommendedWidth

    override fun getItemCount(): Int {
        return items.size
    }

    fun setChannelsState(channelsState: ViewState<List<BouquetChannelModel>>) {
        this.channelsState = channelsState
        updateItems()
    }

    // view types: 1 channel, 3 loading, 5 empty state
    private fun updateItems() {
        val newItems = arrayListOf<ListItem<Any>>()

        // A state other than Loading, Empty or Populated leaves newItems empty, so the update
        // clears the list.
        when (val currentState = channelsState) {
            is ViewState.Loading -> {
                newItems.add(ListItem(3, Unit, 0))
            }
            is ViewState.Empty -> {
                newItems.add(ListItem(5, translator.translate("sg.ui.library.no_data").orEmpty(), 0))
            }
            is ViewState.Populated -> {
                val data = currentState.data
                data.forEach {
                    // Programs are copied into a new map so that the rows kept in items still hold
                    // the old map for ChannelDiffCallback to compare against if the state's map is
                    // later changed in place.
                    newItems.add(ListItem(1,
                        LiveTvViewHolderData(it.copy(programs = it.programs.toMutableMap())),
                        it.channelAsset.id.hashCode(),
                        LiveTvChannelViewHolder.diffFinder as (LiveTvViewHolderData, LiveTvViewHolderData) -> Bundle) as ListItem<Any>)
                }

            }
            else -> {}
        }

        // An empty list has nothing to diff against, so the first fill reloads the whole adapter.
        if (items.isEmpty()) {
            items.clear()
            items.addAll(newItems)
            notifyDataSetChanged()
        } else {
            // The callback reads the same items list, so the diff must be calculated before items
            // is cleared and refilled.
            val diff = ChannelDiffCallback(items, newItems)
            val result = DiffUtil.calculateDiff(diff)

            result.dispatchUpdatesTo(this)

            items.clear()
            items.addAll(newItems)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*, ChannelActionListener>, position: Int) {
        (holder as BaseViewHolder<ListItem<Any>, ChannelActionListener>).bind(items[position], callback)
    }

    /**
     * RecyclerView calls this overload for every bind, so the row data is updated here each time;
     * only Bundle payloads are forwarded to the holder.
     */
    override fun onBindViewHolder(holder: BaseViewHolder<*, ChannelActionListener>, position: Int, payloads: MutableList<Any>) {
        val item = items[position]
        // Counts channel rows relative to this position with countItemsOfType and stores the
        // result, with isTabletOrPlayer, on the row data before the holder binds it.
        val pair = items.countItemsOfType(1, position)
        (item.data as? LiveTvViewHolderData)?.apply {
            this.positionInList = pair
            this.isTabletOrPlayer = adapterType.isTabletOrPlayer()
        }
        (holder as BaseViewHolder<ListItem<Any>, ChannelActionListener>).bind(item, callback, payloads.filterIsInstance<Bundle>())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*, ChannelActionListener> {
        // updateItems only produces types 1, 3 and 5; any other type throws.
        return when (viewType) {
            3 -> {
                PlaceholderViewHolder(IndeterminateProgressView(parent.context)) as BaseViewHolder<*, ChannelActionListener>
            }
            5 -> {
                EmptyStateViewHolder(parent) as BaseViewHolder<*, ChannelActionListener>
            }
            1 -> {
                LiveTvChannelViewHolder(parent, adapterType)
            }
            else -> throw IllegalArgumentException("Received unexpected viewHolder type")
        }
    }

    /**
     * Actions a channel row can report; the same listener is passed to every holder on bind.
     */
    interface ChannelActionListener {
        fun onChannelIdSelected(channelId: String)
        fun onAssetClicked(asset: ShortAsset)
        fun onAssetLongClicked(asset: ShortAsset)
        fun onChannelClicked(channel: BouquetChannelModel)
    }

}
