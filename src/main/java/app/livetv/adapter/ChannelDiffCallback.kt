/*
 * Tells DiffUtil how two lists of adapter rows differ. A row counts as the same item when its view
 * type and channel id match. Content equality looks only at the sizes of each channel's program
 * lists. The change payload comes from the new row's own Diffable data or from its diffFinder.
 */
package app.livetv.adapter

import androidx.recyclerview.widget.DiffUtil
import app.adapter.item.ListItem
import app.livetv.adapter.LiveTvChannelViewHolder.LiveTvViewHolderData
import app.norvator.tv.norvator.model.utils.Diffable

class ChannelDiffCallback<T>(
    oldItems: List<ListItem<out T>>,
    newItems: List<ListItem<out T>>
) : DiffUtil.Callback() {

    private val oldItems: List<ListItem<T>> = oldItems as List<ListItem<T>>
    private val newItems: List<ListItem<T>> = newItems as List<ListItem<T>>

    // view type 1 is the channel row
    private fun getChannelModel(items: List<ListItem<out T>>, position: Int): LiveTvViewHolderData? {
        return if (items[position].viewType == 1) items[position].data as? LiveTvViewHolderData else null
    }

    private fun areChannelIdsEqual(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldModel = getChannelModel(oldItems, oldItemPosition)
        val newModel = getChannelModel(newItems, newItemPosition)
        // For rows that are not channels both ids are null, so any two rows of the same other view
        // type, such as two loading rows, count as the same item.
        return oldModel?.model?.channelAsset?.id == newModel?.model?.channelAsset?.id
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldItems[oldItemPosition].viewType == newItems[newItemPosition].viewType
                && areChannelIdsEqual(oldItemPosition, newItemPosition)
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // If either row is not a channel row or has no programs, its contents are treated as
        // unchanged.
        val oldItemPrograms = getChannelModel(oldItems, oldItemPosition)?.model?.programs ?: return true
        val newItemPrograms = getChannelModel(newItems, newItemPosition)?.model?.programs ?: return true

        val keys = newItemPrograms.keys

        if (oldItemPrograms.size != newItemPrograms.size) {
            return false
        } else {
            // Only counts are compared: old {a: 3 programs} and new {a: 4} give false, while
            // swapping one program for another with the same count gives true; a key missing from
            // the old map compares a size with null and gives false.
            return keys.all { newItemPrograms[it]?.size == oldItemPrograms[it]?.size }
        }
    }

    override fun getNewListSize(): Int = newItems.size

    override fun getOldListSize(): Int = oldItems.size

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val newData = newItems[newItemPosition].let {
            val data = it.data
            if (data is Diffable<*>) {
                data.diffToBundle(oldItems[oldItemPosition].data)
            } else {
                // Without Diffable data this uses the new row's diffFinder on old and new data;
                // with neither, the payload is null and the holder is bound with no Bundle.
                it.diffFinder?.invoke(oldItems[oldItemPosition].data, it.data)
            }
        }
        return newData
    }

}
