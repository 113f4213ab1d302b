/*
 * Holds one owner tile: it sizes the item view, loads the owner's icon and reports clicks to the
 * adapter's subject by position.
 */
package app.assetowner

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.ds.models.owner.getIcon
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import ds.glide.loadImage
import io.reactivex.subjects.PublishSubject
import nl.wellaria.vlaanderen.R

class OwnerViewHolder(
    itemView: View,
    clickedSub: PublishSubject<Int>,
    private val recommendedWidthForRegular: Int,
    private val recommendedHeight: Int
) :
    RecyclerView.ViewHolder(itemView) {

    private var ownerIcon: ImageView

    fun bind(owner: AssetOwner) {
        // Set on every bind because recycled views may carry other sizes; reassigning layoutParams
        // makes the view lay out again.
        with((itemView.layoutParams as RecyclerView.LayoutParams)) {
            height = recommendedHeight
            width = recommendedWidthForRegular
            itemView.layoutParams = this
        }
        ownerIcon.loadImage(owner.getIcon()) {
            placeholder(R.drawable.owner_default_icon_2)
        }
    }

    init {
        // Reads the position when clicked, not when created, so a recycled holder reports its
        // current row.
        itemView.setOnClickListener { clickedSub.onNext(adapterPosition) }
        ownerIcon = itemView.findViewById(R.id.owner_icon)!!
    }
}
