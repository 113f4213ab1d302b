/*
 * Compares two lists of ListItem for DiffUtil. Two entries are the same item when both view type
 * and id match. Their contents count as equal only when their data is equal and edit mode did not
 * change. A change payload comes from the data's own Diffable diff, or else from the item's
 * diffFinder.
 */
package app.adapter.item

import android.os.Bundle
import androidx.recyclerview.widget.DiffUtil
import app.norvator.tv.norvator.model.utils.Diffable

class ListDiffCallback<T>(
    oldItems: List<ListItem<out T>>,
    newItems: List<ListItem<out T>>,
    private val editModeChanged: Boolean = false
) : DiffUtil.Callback() {
    @Suppress("UNCHECKED_CAST")
    private val oldItems: List<ListItem<T>> = oldItems as List<ListItem<T>>

    @Suppress("UNCHECKED_CAST")
    private val newItems: List<ListItem<T>> = newItems as List<ListItem<T>>

    /**
     * A true editModeChanged makes every matched pair look changed, so every visible row is
     * rebound even when its data is equal.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        !editModeChanged && oldItems[oldItemPosition].data == newItems[newItemPosition].data

    /**
     * Items left at the default id 0 match any other id-0 item of the same view type, so such rows
     * are told apart only by position.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldItems[oldItemPosition].viewType == newItems[newItemPosition].viewType &&
            oldItems[oldItemPosition].id == newItems[newItemPosition].id

    /**
     * A null result, when the data is not Diffable and no diffFinder is set, makes DiffUtil
     * request a full rebind instead of a partial one.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        val newItemData = newItems[newItemPosition].data
        return if (newItemData is Diffable<*>) {
            newItemData.diffToBundle(oldItems[oldItemPosition].data)
        } else {
            newItems[newItemPosition].diffFinder?.invoke(
                oldItems[oldItemPosition].data,
                newItems[newItemPosition].data
            )
        }
    }

    override fun getNewListSize(): Int = newItems.size

    override fun getOldListSize(): Int = oldItems.size
}
