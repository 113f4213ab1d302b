package app.assets.paging

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/**
 * Assets with the same id are the same item; their contents are the same when the assets are
 * equal.
 */
object AssetDiffCallback : DiffUtil.ItemCallback<ShortAsset>() {
    override fun areItemsTheSame(oldItem: ShortAsset, newItem: ShortAsset): Boolean = oldItem.id == newItem.id

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: ShortAsset, newItem: ShortAsset): Boolean = oldItem == newItem
}
