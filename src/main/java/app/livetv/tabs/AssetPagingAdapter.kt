/*
 * Adapts paged ShortAsset data to ChannelViewHolder rows in a RecyclerView. On each bind the
 * holder either gets a ChannelViewHolderData built from the loaded item, or, when the position has
 * no item yet, the row is collapsed and its position is recorded in emptyPositionList. Binds share
 * that list: countItemsOfType reads it to compute positionInList, and a position leaves it once
 * its item has loaded.
 */
package app.livetv.tabs

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.adapter.item.ImageRowItem
import app.adapter.item.ListItem
import app.livetv.AdapterType2
import app.livetv.adapter.LiveTVAdapter.ChannelActionListener
import app.livetv.isTabletOrPlayer
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.tvapi.library.collection.countItemsOfType
import nl.wellaria.vlaanderen.R

class AssetPagingAdapter(
    diffCallback: DiffUtil.ItemCallback<ShortAsset>,
    private val adapterCallback: ChannelActionListener,
    private val adapterType: AdapterType2,
    private val queryCallback: (query: String) -> Unit,
    private val recommendedWidth: Int,
    private var adapterImageType: AdapterImageType,
    private val recommendedWidthForRegular: Int,
    private val calculatedHeight: Int
) : PagingDataAdapter<ShortAsset, ChannelViewHolder>(diffCallback), ImageRowItem {

    /**
     * Positions that were bound while their item was still null. hideEmptyItem keeps it free of
     * duplicates, and onBindViewHolder reads it and prunes it.
     */
    private val emptyPositionList = arrayListOf<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        return ChannelViewHolder(getLayoutResId(), parent, adapterType)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        // Undoes any earlier hideEmptyItem on this recycled view. Without this, a view collapsed
        // to 0×0 for a placeholder would stay hidden when reused for a loaded item. It also makes
        // sure the cast in hideEmptyItem finds RecyclerView.LayoutParams.
        holder.itemView.prepareItemView()

        // snapshot().items holds only the loaded items, without placeholders. Each one is wrapped
        // as type 1 so countItemsOfType can count it. The list is rebuilt on every bind.
        val itemsWrapperList = snapshot()
            .items
            .mapTo(arrayListOf<ListItem<ShortAsset>>(), { ListItem(1, it) })

        // getItem returns null for a position that is not loaded yet, and the call also tells
        // Paging to load it.
        getItem(position)?.let { item ->
            emptyPositionList.remove(position)
            // The result, which may be null, becomes positionInList, and ChannelViewHolder hands
            // it to applyLayoutForPosition.
            val positionInList = itemsWrapperList.countItemsOfType(
                1,
                position,
                emptyPositionList
            )
            val data = ChannelViewHolder.ChannelViewHolderData(
                item,
                queryCallback,
                positionInList,
                adapterType.isTabletOrPlayer()
            )
            holder.bind(ListItem(1, data), adapterCallback, null)
        } ?: holder.hideEmptyItem(position)
    }

    private fun View.prepareItemView() = apply {
        visibility = View.VISIBLE
        layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    }

    private fun getLayoutResId(): Int {
        return R.layout.row_list_item
    }

    /**
     * Hides the item view of a position whose item is not loaded and remembers that position.
     */
    private fun ChannelViewHolder.hideEmptyItem(position: Int) {
        itemView.apply {
            visibility = View.GONE
            val param = layoutParams as RecyclerView.LayoutParams
            param.height = 0
            param.width = 0
            layoutParams = param
        }

        // Recorded positions are passed to countItemsOfType on later binds. A position is removed
        // again once its item is bound.
        if (position !in emptyPositionList) emptyPositionList.add(position)
    }

    override val imageType: AdapterImageType get() = adapterImageType

    override val iconRes: Int get() = calculatedHeight

    override val rowIndex: Int get() = recommendedWidthForRegular

    override val columnIndex: Int get() = recommendedWidth

}
