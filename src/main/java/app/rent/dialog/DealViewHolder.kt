/*
 * Binds one deal row in the rent dialog's list from a DealModel. The adapter creates each holder
 * with the translator, the app name and the asset owner, then calls bind for each position. bind
 * sets the click handler, the check icon, the name-and-price text and the owner poster. Clicks
 * only forward the deal to the listener. The check mark changes only when a different DealModel is
 * bound.
 */
package app.rent.dialog

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di3.TranslationService
import app.norvator.tv.norvator.ds.models.vod.UViewVod
import app.norvator.tv.norvator.model.tvapi.AssetOwner
import app.norvator.tv.norvator.model.tvapi.pickImageUrl
import app.ui.imageoverlay.inflateLayout
import com.bumptech.glide.Glide
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView

class DealViewHolder(
    parent: ViewGroup,
    private val translator: TranslationService,
    private val appName: String,
    private val owner: AssetOwner?
) : RecyclerView.ViewHolder(parent.inflateLayout(R.layout.deal_item)) {

    private fun onItemClick(callback: DealsAdapter.DealClickListener, dealModel: DealModel, view: View) {
        callback.onDealClick(dealModel.deal)
    }

    fun bind(dealModel: DealModel, callback: DealsAdapter.DealClickListener) {
        // The listener is replaced on every bind, so a recycled row reports the deal it currently
        // shows.
        itemView.setOnClickListener { view ->
            onItemClick(callback, dealModel, view)
        }

        // Each view is looked up with a safe call, so a layout without that view skips that step
        // instead of failing.
        itemView.findViewById<FontImageView>(R.id.check_icon)?.let { view ->
            if (dealModel.isChecked) {
                view.drawFontIcon("e91d")
            } else {
                view.setImageResource(R.drawable.ic_unchecked)
            }
        }

        // A missing price is formatted as 0.
        val priceString = UViewVod.getPriceString(itemView.context, dealModel.deal.price ?: 0, appName, translator)

        // A null name becomes empty, so the text then starts with a space before the price.
        itemView.findViewById<TextView>(R.id.deal_name)?.let { view ->
            view.text = "${dealModel.deal.name ?: ""} $priceString"
        }

        val posterImageView = itemView.findViewById<ImageView>(R.id.poster)
        if (posterImageView != null) {
            // Every row shows the same owner image, and the poster is hidden entirely when there
            // is no owner.
            if (owner != null) {
                Glide.with(itemView.context).load(owner.pickImageUrl()?.url).fitCenter().into(posterImageView)
                posterImageView.visibility = View.VISIBLE
            } else {
                posterImageView.visibility = View.GONE
            }
        }

    }

}
