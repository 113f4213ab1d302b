/*
 * Shows cast assets as poster items in a RecyclerView and reports clicks by adapter position to
 * the callback given at construction. New lists go through submitAssets, which diffs them against
 * the current copy and then replaces its contents. Each created item's poster is capped to a
 * maximum height once the parent has been laid out, with the width kept in proportion.
 */
package app.cast.ui

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.ui.imageoverlay.inflateLayout
import app.ui.imageoverlay.runOnGlobalLayout
import nl.wellaria.vlaanderen.R

internal class CastAssetAdapter(private val itemClick: (Int) -> Unit) : RecyclerView.Adapter<PosterViewHolder>() {
    /**
     * The adapter keeps its own copy of the list, which submitAssets refills in place.
     */
    private val assets = ArrayList<CastAsset>()

    private fun onItemClick(i: Int, view: View) = itemClick(i)

    private fun resizePoster(parent: ViewGroup, imageView: AppCompatImageView) {
        val layoutParams = imageView.layoutParams as ConstraintLayout.LayoutParams
        val res = parent.context.resources
        val maxPosterHeight = res.getDimensionPixelSize(R.dimen.full_cast_controller_max_poster_height)
        // The check waits for the parent's layout, since its height is not final before then. With
        // a 600 px cap and a ratio of "0.67", the width becomes 402 px.
        parent.runOnGlobalLayout {
            if (parent.height > maxPosterHeight) {
                layoutParams.height = maxPosterHeight
                layoutParams.width = (maxPosterHeight * layoutParams.dimensionRatio.toFloat()).toInt()
            }
        }
        imageView.layoutParams = layoutParams
    }

    override fun getItemCount(): Int = assets.size

    override fun onBindViewHolder(holder: PosterViewHolder, position: Int) {
        val asset = assets[position]
        holder.bind(asset)
        // The position is read when the click happens, so it follows moves made after binding.
        holder.itemView.setOnClickListener { onItemClick(holder.adapterPosition, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PosterViewHolder {
        val view = parent.inflateLayout(R.layout.cast_controller_item)
        val imageView = view.findViewById<AppCompatImageView>(R.id.poster_image_view)!!
        resizePoster(parent, imageView)
        return PosterViewHolder(view)
    }

    /**
     * The incoming list is copied, so later changes to the caller's list do not reach the adapter.
     */
    fun submitAssets(assets: ArrayList<CastAsset>) {
        DiffUtil.calculateDiff(CastAssetDiffCallback(this.assets, assets)).dispatchUpdatesTo(this)
        this.assets.clear()
        this.assets.addAll(assets)
    }

    /**
     * Both lists are read by index, and getOrNull turns an out-of-range index into null.
     */
    class CastAssetDiffCallback (
        private val oldList: ArrayList<CastAsset>,
        private val newList: List<CastAsset>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldList.size
        override fun getNewListSize(): Int = newList.size
        /**
         * Two items count as the same if either their channel ids or their asset ids are equal.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList.getOrNull(oldItemPosition)?.channel?.id == newList.getOrNull(newItemPosition)?.channel?.id
                || oldList.getOrNull(oldItemPosition)?.asset?.id == newList.getOrNull(newItemPosition)?.asset?.id

        /**
         * Contents are compared by asset id alone, so other field changes do not rebind an item.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList.getOrNull(oldItemPosition)?.asset?.id == newList.getOrNull(newItemPosition)?.asset?.id
    }
}
