package app.norvator.tv.norvator.tvapi.library.collection

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import app.adapter.item.ImageRowItem
import app.adapter.item.ListItemData
import app.asset.list.AssetViewHolder
import app.asset.list.AssetAdapter.NavAssetCallback
import app.ui.isNotNullOrEmpty
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.AssetImageSize
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.getIconAndPickQuality
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.ui.isTablet
import androidx.core.content.res.ResourcesCompat
import app.util.getScreenName
import ds.glide.loadImage
import nl.wellaria.vlaanderen.R

class NavAssetViewHolder(
    private val parent: ViewGroup,
    adapterType: AdapterType,
    private val rowTitle: String?,
    private val renderType: RenderType?
) : AssetViewHolder(parent, R.layout.nav_asset_item_16_9_layout, adapterType) {
    private val title: TextView? = itemView.findViewById(R.id.title)
    private val guidelineTop: Guideline? = itemView.findViewById(R.id.guideline_top)
    private val guidelineMiddle: Guideline? = itemView.findViewById(R.id.guideline_middle)
    private val guidelineBottom: Guideline? = itemView.findViewById(R.id.guideline_bottom)

    private fun applyImage(shortAsset: ShortAsset, adapterImageType: AdapterImageType?) {
        // Banner art is requested only on tablets for Banner rows. Otherwise the adapter image
        // type decides, and null leaves the choice to getImageAndPickQuality.
        val wideAsset =
            parent.context.resources.displayMetrics.isTablet() && renderType == RenderType.Banner

        val assetImageType = when {
            wideAsset -> AssetImageType.BANNER
            adapterImageType == AdapterImageType.PORTRAIT -> AssetImageType.PORTRAIT
            adapterImageType == AdapterImageType.LANDSCAPE -> AssetImageType.LANDSCAPE
            else -> null
        }
        val assetImage = shortAsset.images.getImageAndPickQuality(assetImageType)
        // The ratio is overridden only when the returned image really is a banner. If the lookup
        // returned another type, the layout's own ratio stays.
        if (assetImage?.type == AssetImageType.BANNER && wideAsset) {
            val lp = mainImage!!.layoutParams as ConstraintLayout.LayoutParams
            // ConstraintLayout takes the ratio as a string, so a dimen of 2.5 becomes "2.5".
            lp.dimensionRatio =
                ResourcesCompat.getFloat(parent.resources, R.dimen.banner_tablet_ratio).toString()
        }
        val url = assetImage.urlForViewOrNull(mainImage)
        mainImage?.loadImage(url)
    }

    private fun bindNav(asset: ShortNav, textTitle: String) {
        val iconAndPickQuality = asset.images.getIconAndPickQuality(AssetImageSize.AUTOMATICALLY_RESIZABLE)
        // Only an ICON-typed result is passed as the overlay icon and counts as an overlay. Any
        // other type is dropped.
        val validIcon = iconAndPickQuality?.type == AssetImageType.ICON
        setOverlay(
            asset,
            imageOverlay = if (validIcon) iconAndPickQuality else null
        )
        applyImage(asset, imageType)

        // Overlays or a valid icon both count as an overlay for the guideline layout.
        val hasOverlay = asset.overlays.isNotNullOrEmpty() || validIcon
        applyLayoutMode(textTitle.isNotBlank(), hasOverlay)
    }

    /**
     * Applies the guideline layout for the combination of title and overlay; nothing changes when neither is present
     */
    private fun applyLayoutMode(hasTitle: Boolean, hasOverlay: Boolean) {
        when {
            // Title with overlay uses a 15/55/85% split and one title line. Title only puts the
            // guidelines at 0/0/100%. Overlay only uses a band from 27.5% to 72.5%.
            hasTitle && hasOverlay -> setGuidelines(0.15f, 0.55f, 0.85f, 1)
            hasTitle -> setGuidelines(0f, 0f, 1f)
            hasOverlay -> setGuidelines(0.275f, 0.725f, 0.725f)
        }
    }

    /**
     * Sets the guideline percentages and the title's line limit; the title text size follows the row height
     * @param top: percent of the top guideline
     * @param middle: percent of the middle guideline
     * @param bottom: percent of the bottom guideline
     * @param maxLines: maximum title lines count
     */
    private fun setGuidelines(top: Float, middle: Float, bottom: Float, maxLines: Int = 2) {
        guidelineTop?.setGuidelinePercent(top)
        guidelineMiddle?.setGuidelinePercent(middle)
        guidelineBottom?.setGuidelinePercent(bottom)
        // Text size is 20% of the value from getListPosition, e.g. 200 → 40 px. Without an
        // ImageRowItem adapter the previous size is kept.
        getListPosition()?.let { height -> title?.setTextSize(TypedValue.COMPLEX_UNIT_PX, (height * 0.2).toFloat()) }
        title?.maxLines = maxLines
    }

    private fun getListPosition(): Int? {
        // Returns iconRes of the binding adapter, which AssetListAdapter maps to its computed
        // image height. It is null for other adapters.
        return (bindingAdapter as? ImageRowItem)?.iconRes
    }

    /*
    get feed position from data provider, used in tracking payload
     */
    private fun getFeedPosition(): Int? {
        // Null when the adapter is not ListItemData or has no provider; tracking then receives
        // null.
        return (bindingAdapter as? ListItemData)?.countProvider?.invoke()
    }

    private fun getPositionLabel(): String {
        // One-based position label, so position 0 becomes "1".
        return (absoluteAdapterPosition + 1).toString()
    }

    override fun bind(shortAsset: ShortAsset, callback: NavAssetCallback?, payloads: List<Bundle>?) {
        if (shortAsset is ShortNav) {
            updateLayout()
            // Falls back to the asset title when the label has no translation.
            val textTitle = translator.translateOrElse(shortAsset.label.orEmpty(), emptyArray(), shortAsset::title)
            title?.text = textTitle
            // A blank title is removed with GONE, and bindNav then applies the no-title layout.
            title?.visibility = if (textTitle.isBlank()) View.GONE else View.VISIBLE
            bindNav(shortAsset, textTitle)
            itemView.setOnClickListener {
                callback?.onNavAssetClicked(shortAsset)
                // Tracking needs a row title. The navigation callback above runs either way.
                if (rowTitle != null) {
                    ExApplication.appComponent().analyticsTracker.trackDiscoveryAssetClicked(
                        itemView.context.getScreenName(), rowTitle, shortAsset.internalTitle
                            ?: shortAsset.title, getFeedPosition()?.toString(), getPositionLabel(), true
                    )
                }
            }
        }
    }
}
