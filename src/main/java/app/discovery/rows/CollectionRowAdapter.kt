/*
 * Turns a list of CollectionRow items into stacked CollectionRowView holders, each showing its
 * assets in a horizontal recycler. Every holder's inner recycler uses one shared RecycledViewPool,
 * so asset views can move between rows. onBindViewHolder replaces a null label, asset list or
 * image type with "", an empty list and PORTRAIT. It passes the adapter position as the row id
 * that CollectionRowView uses to key its saved scroll state. When the model's animateRowOnBind
 * flag is set, each bound row slides in from the left.
 */
package app.discovery.rows

import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav

import app.ui.imageoverlay.matchWidthWrapHeight

import nl.wellaria.vlaanderen.R

class CollectionRowAdapter(private val model : SearchViewModel, private val onNavAssetCallback: (ShortNav) -> Unit) :
    ListAdapter<CollectionRow, CollectionRowAdapter.CollectionRowViewHolder>(
        CollectionRowDiffCallback()
    ) {

    /**
     * Shared by the inner recyclers of all holders this adapter creates.
     */
    private val viewPool = RecyclerView.RecycledViewPool()


    class CollectionRowViewHolder(private val model : SearchViewModel, itemView: CollectionRowView, viewPool: RecyclerView.RecycledViewPool) :
        RecyclerView.ViewHolder(itemView) {

        private val recyclerView = itemView.findViewById<RecyclerView>(R.id.discovery_row_recycler)!!
        init {
            recyclerView.setRecycledViewPool(viewPool)
            itemView.matchWidthWrapHeight()


        }

        fun bind(id : Int, title: String, assets: List<ShortAsset>, adapterImageType : AdapterImageType) {
            with(itemView as CollectionRowView) {
                bind(id, model, title, assets, adapterImageType)
            }
        }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CollectionRowViewHolder = CollectionRowViewHolder(model, CollectionRowView(model.seriesVodSubtitleProvider, onNavAssetCallback, parent.context), viewPool)

    override fun onBindViewHolder(holder: CollectionRowViewHolder, position: Int) {
        val item = getItem(position)
        // The position becomes the row id, so saved scroll state follows the position rather than
        // the row's content.
        holder.bind(position, item.label ?: "", item.assets ?: listOf(), item.imageType ?: AdapterImageType.PORTRAIT)

        if (model.animateRowOnBind) {
            holder.itemView.animateIn()
        }
    }

    /**
     * A CollectionRowView fixes its image type on its first bind, so one view type per image type
     * keeps a holder from being rebound to rows of another image type.
     */
    override fun getItemViewType(position: Int): Int = (getItem(position).imageType ?: AdapterImageType.PORTRAIT).ordinal

    private fun View.animateIn() {
        startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left))

    }

    class CollectionRowDiffCallback : DiffUtil.ItemCallback<CollectionRow>() {
        override fun areItemsTheSame(oldItem: CollectionRow, newItem: CollectionRow): Boolean {
            // Identity is label plus asset list, so a row whose assets change counts as a removal
            // and an insertion, not an update.
            return oldItem.label == newItem.label && oldItem.assets == newItem.assets
        }

        override fun areContentsTheSame(oldItem: CollectionRow, newItem: CollectionRow): Boolean {
            // Relies on CollectionRow's equals.
            return oldItem == newItem
        }
    }
}
