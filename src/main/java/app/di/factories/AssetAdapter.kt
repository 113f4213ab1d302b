/*
 * Shows a fixed list of short assets in a RecyclerView, with every row inflated from the package
 * offer item layout. The adapter builds one holder type for all positions and hands the asset at
 * each position to the holder's bind, which picks a branch by the asset's concrete type. Channels
 * load their image into the logo view, and VODs load a background-type image into the main image
 * view. Each branch also passes null to the view it does not fill.
 */
package app.di.factories

import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull

import app.ui.imageoverlay.inflate

import ds.glide.loadImageDefault

import nl.wellaria.vlaanderen.R

class AssetAdapter(private val assets: List<ShortAsset>) : RecyclerView.Adapter<AssetAdapter.AssetViewHolder>() {
    override fun getItemCount() = assets.size

    override fun onBindViewHolder(holder: AssetViewHolder, position: Int) {
        holder.bind(assets[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetViewHolder {
        return AssetViewHolder(parent)
    }

    class AssetViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.package_offer_item)) {
        /**
         * The non-null assertions make holder creation throw at once if the inflated layout lacks
         * either id.
         */
        private val logo = itemView.findViewById<ImageView>(R.id.owner_icon)!!
        private val mainImage = itemView.findViewById<AppCompatImageView>(R.id.main_image)!!

        fun bind(asset: ShortAsset) {
            // The when is a statement, so a ShortAsset of any other subtype binds nothing and both
            // views keep what a recycled holder last showed.
            when (asset) {
                is ShortChannel -> bindChannel(asset)
                is ShortVod -> bindVod(asset)
            }
        }

        private fun bindChannel(channel: ShortChannel) {
        	// The URL is resolved for the logo view itself and may be null.
        	logo?.loadImageDefault(channel.images.getImageAndPickQuality().urlForViewOrNull(logo))
        	mainImage?.loadImageDefault(null)
        }

        private fun bindVod(vod: ShortVod) {
        	logo?.loadImageDefault(null)
        	// The background image type is requested explicitly, whereas the channel branch uses
        	// the call's default type.
        	mainImage?.loadImageDefault(vod.images.getImageAndPickQuality(AssetImageType.BACKGROUND)
                .urlForViewOrNull(mainImage))
        }
    }
}
