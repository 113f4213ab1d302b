/*
 * Tells DiffUtil how two snapshots of the track selector rows relate. It uses the rows themselves
 * and the active-track lists from before and after, so that only rows whose selection state
 * changed are redrawn.
 */
package app.di.player2

import androidx.recyclerview.widget.DiffUtil
import app.adapter.item.ListItem
import app.player.tracks.ShortMediaTrack

class DiffCallback(private val oldItem: List<ListItem<*>>, private val newItem: List<ListItem<*>>,
                   private val oldActiveTracks: List<ShortMediaTrack>, private val newActiveTracks: List<ShortMediaTrack>) :
        DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldItem[oldItemPosition].data
        val newItem = newItem[newItemPosition].data

        // Track rows match by id, and title rows match by their text.
        return if (oldItem is ShortMediaTrack) {
            oldItem.id == (newItem as? ShortMediaTrack)?.id
        } else if (oldItem is String) {
            oldItem == (newItem as? String)
        } else {
            // Rows that hold neither a track nor a string, such as the null 'Disabled' row or the
            // caption info, match when both hold data of the same class or both are null.
            oldItem?.javaClass == newItem?.javaClass
        }
    }

    override fun getNewListSize() = newItem.size

    override fun getOldListSize(): Int = oldItem.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldData = oldItem[oldItemPosition].data
        val newData = newItem[newItemPosition].data

        // Titles, the Disabled row and the caption info count as unchanged only when the number of
        // active tracks stays the same. For example, going from one to two active tracks redraws
        // all of them, so the Disabled check mark is refreshed.
        oldData as? ShortMediaTrack ?: return oldActiveTracks.size == newActiveTracks.size
        newData as? ShortMediaTrack ?: return oldActiveTracks.size == newActiveTracks.size

        val isOldSelected = oldActiveTracks.any { it.id == oldData.id }
        val isNewSelected = newActiveTracks.any { it.id == newData.id }
        return isOldSelected == isNewSelected && oldData.languageCode == newData.languageCode
    }
}
