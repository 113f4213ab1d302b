/*
 * Binds a ShortAsset to a list or grid card: it picks one of the asset's images, sizes the card's
 * views, loads the image, and places an optional overlay icon. Callers use bindAsset for the
 * image, updateLayout for sizing and setOverlay for the icon. Each of these reads row settings
 * from bindingAdapter when it is an ImageRowItem and uses defaults otherwise. The injected fields
 * are filled during construction by the application component.
 */
package app.asset.list

import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.item.BaseViewHolder
import app.adapter.item.ImageRowItem
import app.prefs2.liveThumbnailImage
import app.prefs2.shouldUseLiveThumbnailStyle
import app.cache.CacheStrategy
import glide.DarkenTransformation
import transformations.ImageTransform
import kotlinx.coroutines.CoroutineScope
import com.bumptech.glide.load.MultiTransformation
import app.layout.SpacingItemDecoration2
import app.translation.Translator
import app.ui.ScreenUtils
import app.ui.imageoverlay.sizeOverlayToParent
import app.ui.imageoverlay.applyPosition
import app.ui.imageoverlay.clearError
import app.ui.imageoverlay.inflate
import app.ui.imageoverlay.isVisible
import app.ui.imageoverlay.loadFallbackImage
import app.ui.imageoverlay.setRecommendedSize
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.common.ui.tvapi.AspectRatioCardLayout
import app.norvator.tv.norvator.ds.glide.views.CircularImageView
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.AssetOverlayHorizontalPosition
import app.norvator.tv.norvator.model.tvapi.AssetOverlayVerticalPosition
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.norvator.tv.norvator.tvapi.library.collection.NavAssetViewHolder

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

import ds.glide.applyScaleType
import ds.glide.loadImageWithBuilder
import ds.glide.loadImage

import javax.inject.Inject

import nl.wellaria.vlaanderen.R

abstract class AssetViewHolder(private val parent: ViewGroup, layoutId: Int, private val adapterType: AdapterType) : BaseViewHolder<ShortAsset, AssetAdapter.NavAssetCallback>(parent.inflate(layoutId)) {
    companion object {
        // Returns the item height derived from its width and the aspect ratio of the image type, or -1 outside a grid
        fun calculateItemWidth(parent: ViewParent, imageType: AdapterImageType, defaultWidth: Int?): Int {
            // Only a RecyclerView with a GridLayoutManager gets a computed value; any other parent
            // gives -1, which updateLayout treats as "leave the height alone".
            if (parent is RecyclerView && parent.layoutManager is GridLayoutManager) {
                val context = parent.context

                // A non-null defaultWidth is used as the item width. Otherwise the screen width,
                // minus parent padding and decoration spacing, is split across the spans. Example:
                // 1920 - 80 - 40 = 1800 over 4 spans gives 450.
                val itemWidth = defaultWidth ?: run {
                    val screenWidth = ScreenUtils.screenWidth(context)
                    val spanCount = (parent.layoutManager as GridLayoutManager).spanCount
                    // Requires a decoration at index 0 that is a SpacingItemDecoration2; otherwise
                    // the lookup or the cast throws.
                    val spacingItemDecoration = parent.getItemDecorationAt(0) as SpacingItemDecoration2
                    val totalItemSpacing = spacingItemDecoration.getTotalHorizontalPadding(spanCount)

                    val padding = parent.paddingLeft + parent.paddingRight
                    val availableWidth = screenWidth - padding - totalItemSpacing
                    availableWidth / spanCount
                }

                // The width is divided by the float resource for the image type and truncated.
                // Example: 450 / 1.5 = 300.
                return (itemWidth / ResourcesCompat.getFloat(context.resources, if (imageType == AdapterImageType.PORTRAIT) R.dimen.verticalAspectRatio else R.dimen.horizontalAspectRatio)).toInt()
            }

            return -1
        }
    }

    /**
     * Field injection happens in the init block below, so reading either field before construction
     * finishes throws.
     */
    @Inject
    lateinit var scope: CoroutineScope

    @Inject
    lateinit var translator: Translator

    /**
     * Lookups may be null for layouts without these ids, which is why the code below uses safe
     * calls.
     */
    protected val mainImage = itemView.findViewById<AppCompatImageView>(R.id.main_image)
    protected val ownerIcon = itemView.findViewById<ImageView>(R.id.owner_icon)

    /**
     * Default overlay size in pixels, passed to sizeOverlayToParent in setOverlay.
     */
    private val overlayDefWidth = itemView.context.resources.getDimensionPixelSize(R.dimen.asset_overlay_width)
    private val overlayDefHeight = itemView.context.resources.getDimensionPixelSize(R.dimen.asset_overlay_height)

    init {
        ExApplication.appComponent().inject(this)
    }

    /**
     * Reads iconRes from the ImageRowItem; setupViewParams substitutes -2 when this is null.
     */
    private val listPosition: Int?
        get() = (bindingAdapter as? ImageRowItem)?.iconRes

    /**
     * Recomputed on every access, with columnIndex passed as the fixed width, so the screen-based
     * width is used only when columnIndex is null.
     */
    private val itemWidth: Int
        get() = calculateItemWidth(parent, imageType, (bindingAdapter as? ImageRowItem)?.columnIndex)

    private val defaultWidth: Int
        get() = (bindingAdapter as? ImageRowItem)?.columnIndex ?: 0

    protected val imageType: AdapterImageType
        get() = (bindingAdapter as? ImageRowItem)?.imageType ?: AdapterImageType.PORTRAIT

    /**
     * url takes the target view so the URL can depend on it; live thumbnails switch to the
     * LIVE_THUMBNAIL cache strategy.
     */
    private fun loadImage(url: (View) -> String?, scaleType: ImageView.ScaleType, shouldUseLiveThumbnail: Boolean, imageType: AdapterImageType, shouldShowShowMore: Boolean, paddingPercent: Float) {
        val caching = if (shouldUseLiveThumbnail) CacheStrategy.LIVE_THUMBNAIL else CacheStrategy.DEFAULT

        // CIRCLE images go to circular_image_view if the layout has one; every other type loads
        // into mainImage through the builder.
        if (imageType == AdapterImageType.CIRCLE) {
            itemView.findViewById<CircularImageView>(R.id.circular_image_view)?.apply {
                setImageUrl(url(this), caching)
            }
        } else {
            mainImage?.loadImageWithBuilder(url(mainImage!!), caching) {
                if (shouldShowShowMore) {
                    // Center crop, ImageTransform and darkening are applied in that order, and
                    // only for show-more cards.
                    apply(RequestOptions.bitmapTransform(MultiTransformation(CenterCrop(), ImageTransform(), DarkenTransformation())))
                }

                if (paddingPercent > 0.0f) {
                    // Padded images, which bindAsset uses only for channel logos, mark this holder
                    // non-recyclable.
                    setIsRecyclable(false)
                }

                applyScaleType(scaleType, paddingPercent)
            }
        }
    }
    /**
     * Picks the sizing target by layout. NavAssetViewHolder resizes the whole item to full width
     * (-1), a ConstraintLayout image gets the height directly, and otherwise the
     * aspect_ratio_card_layout is resized.
     */
    private fun applyRecommendedHeight(height: Int) {
        if (this is NavAssetViewHolder) {
            // withSize only builds new params for RecyclerView and LinearLayout params; other
            // types come back unchanged, so the height is not applied.
            itemView.layoutParams = itemView.layoutParams.withSize(-1, height)
        } else if (mainImage?.layoutParams is ConstraintLayout.LayoutParams) {
            setMainImageHeight(height)
        } else {
            itemView.findViewById<AspectRatioCardLayout>(R.id.aspect_ratio_card_layout)?.apply {
                layoutParams = layoutParams?.withSize(-1, height)
                setAspectRatio(0f)
            }
        }
    }

    private fun setMainImageHeight(height: Int) {
        (mainImage!!.layoutParams as ConstraintLayout.LayoutParams).apply {
            this.height = height
            // Clearing dimensionRatio keeps a constraint ratio from overriding the explicit
            // height; reassigning layoutParams makes the change take effect.
            dimensionRatio = null
        }.run { mainImage!!.layoutParams = this }
    }

    /**
     * Each optional view present in the layout gets the recommended size for adapterType; a null
     * width falls back to defaultWidth, which is 0 without a columnIndex.
     */
    private fun setupViewParams(adapterType: AdapterType, width: Int? = null) {
        itemView.findViewById<View>(R.id.root_view)?.apply {
            setRecommendedSize(adapterType, width ?: defaultWidth)
        }

        itemView.findViewById<View>(R.id.skeleton_view)?.apply {
            setRecommendedSize(adapterType, width ?: defaultWidth)
        }

        itemView.findViewById<View>(R.id.card_view)?.apply {
            setRecommendedSize(adapterType, width ?: defaultWidth)
        }

        itemView.findViewById<View>(R.id.skeleton_image)?.apply {
            setRecommendedSize(adapterType, width ?: defaultWidth)
        }

        itemView.findViewById<View>(R.id.rank_view)?.apply {
            // Ranked layouts size the image with the list position and widen the whole item by
            // ranking_item_visible_width.
            mainImage?.setRecommendedSize(adapterType, width ?: defaultWidth, listPosition ?: -2)

            itemView.setRecommendedSize(adapterType, (width ?: defaultWidth) + resources.getDimensionPixelSize(R.dimen.ranking_item_visible_width))
        }
    }

    fun bindAsset(asset: ShortAsset, adapterImageType: AdapterImageType, shouldShowShowMore: Boolean) {
        // Only PORTRAIT and LANDSCAPE map to an image type; other adapter types pass null to
        // getImageAndPickQuality.
        val requestedImageTypes = when (adapterImageType) {
            AdapterImageType.PORTRAIT -> AssetImageType.PORTRAIT
            AdapterImageType.LANDSCAPE -> AssetImageType.LANDSCAPE
            else -> null
        }

        val shouldUseLiveThumbnail = asset.shouldUseLiveThumbnailStyle(adapterImageType)
        var scaleType = ImageView.ScaleType.CENTER_CROP
        // Precedence: a live thumbnail (falling back to the requested type), then a channel logo
        // for channels, then the requested type.
        val assetImage = if (shouldUseLiveThumbnail) asset.liveThumbnailImage ?: asset.images.getImageAndPickQuality(requestedImageTypes)
        else if (asset is ShortChannel) asset.images.getImageAndPickQuality(AssetImageType.CHANNEL_LOGO)
        else asset.images.getImageAndPickQuality(requestedImageTypes)

        // Checks the type of the image actually chosen rather than the asset class.
        val isChannelLogo = assetImage?.type == AssetImageType.CHANNEL_LOGO

        // Channel logos are fitted inside the image with padding
        val paddingPercent = if (isChannelLogo) {
            // Logo cards are resized using rowIndex as the width.
            setupViewParams(adapterType, (bindingAdapter as? ImageRowItem)?.rowIndex)
            scaleType = ImageView.ScaleType.FIT_CENTER
            0.3f
        } else {
            0.0f
        }

        when (asset) {
            is ShortNav -> {
                // INVISIBLE hides the image but keeps its space in the layout.
                mainImage?.visibility = View.INVISIBLE
            }
            else -> {
                mainImage?.visibility = View.VISIBLE
                assetImage?.run {
                    loadImage({ urlForViewOrNull(it) }, scaleType, shouldUseLiveThumbnail, adapterImageType, shouldShowShowMore, paddingPercent)
                } ?: mainImage?.loadFallbackImage(ImageView.ScaleType.CENTER_INSIDE)?.dontAnimate()?.dontTransform()?.into(mainImage)
            }
        }
    }

    fun updateLayout() {
        setupViewParams(adapterType)

        // Calls calculateItemWidth through itemWidth twice; a -1 result means the parent is not a
        // grid.
        if (itemWidth != -1) {
            applyRecommendedHeight(itemWidth)
        }
    }

    fun setOverlay(asset: ShortAsset, hide: Boolean = false, imageOverlay: AssetImage? = null) {
        // Layouts without owner_icon skip overlays entirely.
        ownerIcon ?: return

        if (hide) {
            ownerIcon.visibility = View.GONE
            return
        } else {
            ownerIcon.visibility = View.VISIBLE
        }

        // An explicit imageOverlay takes precedence and is loaded without resizing or
        // repositioning.
        if (imageOverlay != null) {
            ownerIcon.loadImage(imageOverlay.url) {
                clearError()
            }
        } else {
            if (asset.overlays.isNotEmpty()) {
                // Only the first overlay is used.
                val overlay = asset.overlays.first()

                // Nav assets skip sizing and positioning but still load the overlay image.
                if (asset !is ShortNav) {
                    ownerIcon.sizeOverlayToParent(overlay, mainImage ?: ownerIcon, overlayDefWidth, overlayDefHeight)

                    // Channel overlays are centered on the main image; all other assets put them
                    // at the bottom left.
                    when (asset) {
                        is ShortChannel -> ownerIcon.applyPosition(AssetOverlayHorizontalPosition.MIDDLE, AssetOverlayVerticalPosition.MIDDLE, mainImage)
                        else -> ownerIcon.applyPosition(AssetOverlayHorizontalPosition.LEFT, AssetOverlayVerticalPosition.BOTTOM, mainImage)
                    }
                }

                // Resets any vertical offset so a reused view starts at 0.
                ownerIcon.translationY = 0.0f
                // This overrides the VISIBLE set above when the overlay is marked hidden.
                ownerIcon.visibility = if (overlay.isVisible) View.VISIBLE else View.GONE

                ownerIcon.loadImage(overlay.url) {
                    clearError()
                }
            } else {
                ownerIcon.visibility = View.GONE
            }
        }
    }
}
