/*
 * A view holder that hands a row selection model to a FloatingRelatedRow and then notifies the
 * callback that items were loaded. diffFinder builds change payloads, and refresh scrolls the row
 * back to its selected item.
 */
package app.download

import android.os.Bundle
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.details.RowSelectionModel
import app.norvator.tv.norvator.tvapi.details.view.FloatingRelatedRow

class FloatingRelatedRowItem(private val relatedRow: FloatingRelatedRow) :  BaseViewHolder<ListItem<RowSelectionModel>, FloatingRelatedRow.RowCallback>(relatedRow) {

    override fun bind(
            itemData: ListItem<RowSelectionModel>,
            callback: FloatingRelatedRow.RowCallback?,
            payloads: List<Bundle>?
    ) {
        // Requires a non-null callback; a null one throws here before anything is bound.
        relatedRow.bindData(itemData.data, callback!!)
        callback.onItemsLoaded(itemData)
    }

    companion object {
        private const val KEY_SELECTED_ROW = "key_selected_row"
        /**
         * Returns an empty Bundle when selectedRow is unchanged, otherwise the new value under
         * KEY_SELECTED_ROW.
         */
        val diffFinder: (RowSelectionModel, RowSelectionModel) -> Bundle = { old, new ->
            Bundle().apply {
                if (old.selectedRow != new.selectedRow) putString(KEY_SELECTED_ROW, new.selectedRow)
            }
        }
    }

    fun refresh(){
        relatedRow.scrollToSelectedItem()
    }
}
