/*
 * Binds a CastAsset to a poster cell. On tablets it picks a landscape image, otherwise a portrait
 * one, and falls back to the channel logo. The poster's height is set through a constraint
 * dimension ratio taken from resources before the image loads. The asset's first overlay, if there
 * is one, places and loads an owner icon relative to the poster; with no overlays the icon is
 * hidden.
 */
package app.cast.ui

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.isTablet
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.CastAsset
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.ui.imageoverlay.applyPosition
import app.ui.imageoverlay.isVisible
import app.ui.imageoverlay.withScaleType
import app.util.getFloatValue
import ds.glide.loadImage
import ds.glide.loadImageWithTransform
import nl.wellaria.vlaanderen.R

/**
 * RecyclerView ViewHolder for asset poster images.
 * Displays the main asset poster and the owner channel icon with overlay.
 */
class PosterViewHolder(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /**
     * The !! throws at construction if the layout lacks either id.
     */
    private val imageView: AppCompatImageView = itemView.findViewById(R.id.poster_image_view)!!
    private val ownerIcon: ImageView = itemView.findViewById(R.id.owner_icon)!!

    /**
     * The same tablet test drives both the image type and the ratio, so the chosen image and the
     * cell shape stay matched.
     */
    private fun resolveImageType(): AssetImageType =
        if (itemView.context.resources.displayMetrics.isTablet()) AssetImageType.LANDSCAPE
        else AssetImageType.PORTRAIT

    private fun posterRatio(): Float =
        itemView.context.resources.getFloatValue(if (resolveImageType() == AssetImageType.LANDSCAPE)
            R.dimen.viewpager_tablet_item_ratio
        else
            R.dimen.viewpager_item_ratio)

    /**
     * The channel logo is used only when the asset has no image of the chosen type; the result may
     * be null and is passed on unchanged.
     */
    private fun pickImage(itemData: CastAsset) = itemData.asset.images
        .getImageAndPickQuality(resolveImageType()) ?: itemData.channel?.images
        ?.getImageAndPickQuality(AssetImageType.CHANNEL_LOGO)

    fun bind(itemData: CastAsset) {
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        val asset = itemData.asset
        val image = pickImage(itemData)
        val layoutParams = imageView.layoutParams
        // If the parent is not a ConstraintLayout, the ratio step is skipped.
        val mainImageLayoutParams = layoutParams as? ConstraintLayout.LayoutParams
        mainImageLayoutParams?.dimensionRatio = posterRatio().toString()
        imageView.loadImageWithTransform(image.urlForViewOrNull(imageView)) {
            withScaleType(ImageView.ScaleType.FIT_CENTER)
        }

        // Only the first overlay is used; visibility is set in both branches because a recycled
        // holder may still show a previous asset's icon.
        if (asset.overlays.isNotEmpty()) {
            val overlay = asset.overlays.first()
            ownerIcon.applyPosition(overlay.horizontalPosition, overlay.verticalPosition, imageView)
            ownerIcon.loadImage(overlay.url) {
                withScaleType(ImageView.ScaleType.FIT_CENTER)
            }
            ownerIcon.visibility =
                if (overlay.isVisible) View.VISIBLE else View.GONE
        } else {
            ownerIcon.visibility = View.GONE
        }
    }
}
