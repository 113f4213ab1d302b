/*
 * Tells DiffUtil how rebuilt download rows relate to the shown ones: rows match by download id,
 * and matched rows count as unchanged only when the compared fields agree. getOrNull turns
 * out-of-range positions into null data instead of throwing.
 */
package app.download.adapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import app.adapter.item.ListItem

/**
 * The new list comes first, then the old one.
 */
class DownloadsDiffCallback(
    private val newItem: ArrayList<ListItem<Any>>,
    private val oldItem: ArrayList<ListItem<Any>>,
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldItem.size

    override fun getNewListSize() = newItem.size

    /**
     * Identity is the download id alone, so a row stays the same item across mode, selection or
     * progress changes.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldItem.getOrNull(oldItemPosition)
        val new = newItem.getOrNull(newItemPosition)
        val oldData = old?.data as? DownloadItemViewHolder.DownloadHolderData
        val newData = new?.data as? DownloadItemViewHolder.DownloadHolderData

        val oldDownloadItem = oldData?.item?.downloadStream?.download
        val newDownloadItem = newData?.item?.downloadStream?.download

        return oldDownloadItem?.id == newDownloadItem?.id
    }

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldItem.getOrNull(oldItemPosition)
        val new = newItem.getOrNull(newItemPosition)
        val oldData = old?.data as? DownloadItemViewHolder.DownloadHolderData
        val newData = new?.data as? DownloadItemViewHolder.DownloadHolderData

        val oldDownloadItem = oldData?.item?.downloadStream?.download
        val newDownloadItem = newData?.item?.downloadStream?.download

        // Rows without download data, such as season headers, compare by their row data.
        if (oldData == null && newData == null) return old?.data == new?.data

        // Download rows are rebound only when the asset, state, selection, mode or progress differs.
        return oldDownloadItem?.assetData?.assetId == newDownloadItem?.assetData?.assetId &&
                oldDownloadItem?.state == newDownloadItem?.state &&
                oldData?.selected == newData?.selected &&
                oldData?.mode == newData?.mode &&
                oldData?.progressState == newData?.progressState
    }
}
