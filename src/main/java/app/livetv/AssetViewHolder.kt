/*
 * Base row view holder that binds a ShortAsset into a poster card with an owner logo overlay, a
 * subtitle, a restart action and a live progress bar. Subclasses implement bindData, call
 * initViews to fill the shared views, and call applyLayoutForPosition to size the item and poster.
 * Sizes come from the binding adapter when it is an ImageRowItem, and a height of -1 from the size
 * calculator selects aspect-ratio sizing instead. When the progress view reports a finished
 * program, the holder clears it and calls bindData again with the same data and callback.
 */
package app.livetv

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.adapter.item.BaseViewHolder
import app.adapter.item.ImageRowItem
import app.adapter.item.ListItem
import app.adapter.sizing.AdapterSizeCalculator
import app.livetv.adapter.LiveTVAdapter
import app.livetv.adapter.LiveTVAdapter.ChannelActionListener
import app.prefs2.getChannelId
import app.prefs2.getDetailsText
import app.prefs2.isRestartAvailable2
import app.norvator.tv.norvator.common.ui.tv.ProgramView
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AssetOverlayHorizontalPosition
import app.norvator.tv.norvator.model.tvapi.AssetOverlayVerticalPosition
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.ui.imageoverlay.applyPosition
import app.ui.imageoverlay.applyRowPosterStyle
import app.ui.imageoverlay.clearError
import app.ui.imageoverlay.inflateLayout
import app.ui.imageoverlay.isVisible
import app.ui.imageoverlay.sizeOverlayToParent
import app.util2.DateTimeUtils
import com.google.android.material.imageview.ShapeableImageView
import ds.glide.loadImage
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView

/**
 * Inflates the layout into parent without attaching it. adapterType is kept so subclasses can
 * choose layout behaviour.
 */
abstract class AssetViewHolder<AdapterDataType>(
    @LayoutRes viewHolderLayout: Int,
    private val parent: ViewGroup,
    protected val adapterType: AdapterType2
) :
    BaseViewHolder<ListItem<out AdapterDataType>, LiveTVAdapter.ChannelActionListener>(
        parent.inflateLayout(viewHolderLayout, attachToRoot = false)
    ) {

    /**
     * Each lookup uses !!, so a layout that lacks any of these ids throws while the holder is
     * being constructed.
     */
    protected val mainImage = itemView.findViewById<ShapeableImageView>(R.id.poster)!!
    protected val title: TextView = itemView.findViewById<TextView>(R.id.title)!!
    private val subtitle: TextView = itemView.findViewById<TextView>(R.id.subtitle)!!
    private val ownerIcon: ImageView = itemView.findViewById<ImageView>(R.id.owner_icon)!!
    protected val labelView: TextView = itemView.findViewById<TextView>(R.id.asset_label)!!

    private val action: View = itemView.findViewById<View>(R.id.row_list_action)!!
    private val actionIcon: FontImageView = itemView.findViewById<FontImageView>(R.id.row_list_action_icon)!!
    private val programView: ProgramView = itemView.findViewById<ProgramView>(R.id.program_progress)!!

    /**
     * Default overlay size in pixels, which sizeOverlayToParent receives along with the poster
     * view.
     */
    private val overlayDefWidth = itemView.getContext().getResources()
        .getDimensionPixelSize(R.dimen.asset_overlay_width)
    private val overlayDefHeight = itemView.getContext().getResources()
        .getDimensionPixelSize(R.dimen.asset_overlay_height)

    /**
     * Falls back to PORTRAIT when the binding adapter is not an ImageRowItem.
     */
    private fun getAssetImageType(): AdapterImageType {
        return (bindingAdapter as? ImageRowItem)?.imageType ?: AdapterImageType.PORTRAIT
    }

    /**
     * Recomputed on every call from the parent, the image type and the width value. Callers treat
     * a result of -1 as "no recommended height".
     */
    private fun getRecommendedAdapterHeight(): Int {
        return AdapterSizeCalculator.getRecommendedHeight(parent, getAssetImageType(), getRecommendedAdapterWidth())
    }

    /**
     * Reads columnIndex from an ImageRowItem binding adapter, or gives 0 otherwise. The result is
     * used directly as a pixel width.
     */
    private fun getRecommendedAdapterWidth(): Int {
        return (bindingAdapter as? ImageRowItem)?.columnIndex ?: 0
    }

    /**
     * A null program makes the click do nothing. Both the action and its icon report a long click
     * on the asset.
     */
    private fun onActionClick(program: ShortAsset?, callback: ChannelActionListener, view: View) {
        program?.let { callback.onAssetLongClicked(it) }
    }

    private fun onActionIconClick(program: ShortAsset?, callback: ChannelActionListener, view: View) {
        program?.let { callback.onAssetLongClicked(it) }
    }

    private fun onProgramFinished(
        programView: ProgramView,
        holder: AssetViewHolder<AdapterDataType>,
        data: AdapterDataType,
        callback: ChannelActionListener,
        it: String
    ) {
        // Clears the finished program first, so the rebind below starts from an empty progress
        // view and binds the current data through the subclass.
        programView.updateProgram(null)
        holder.bindData(data, callback)
    }

    abstract fun bindData(data: AdapterDataType, callback: ChannelActionListener)

    private fun bindOwnerIcon(program: ShortAsset?,ownerIconCenter:Boolean) {
        if (program != null && program.overlays.isNotEmpty()) {
            // Only the first overlay is used for the owner icon.
            val overlay = program.overlays.first()

            val ownerIconView = ownerIcon
            // Centered mode fits the logo inside its bounds and positions it in the middle.
            // Otherwise it goes to the bottom left.
            if (ownerIconCenter) {
                ownerIconView.adjustViewBounds = true
                ownerIconView.scaleType = ImageView.ScaleType.FIT_CENTER
                ownerIconView.applyPosition(
                    AssetOverlayHorizontalPosition.MIDDLE,
                    AssetOverlayVerticalPosition.MIDDLE
                )
            } else {
                ownerIconView.applyPosition(
                    AssetOverlayHorizontalPosition.LEFT,
                    AssetOverlayVerticalPosition.BOTTOM
                )
            }
            // The icon stays hidden until the load callback sets visibility from
            // overlay.isVisible, so a recycled icon is not shown while the new one loads.
            ownerIconView.visibility = View.GONE
            ownerIconView.sizeOverlayToParent(overlay, mainImage, overlayDefWidth, overlayDefHeight,ownerIconCenter) {
                ownerIconView.loadImage(
                    url = overlay.resolveChannelLogoUrl(program.getChannelId()),
                    builderAction = {
                        clearError()
                        ownerIconView.visibility = if (overlay.isVisible) View.VISIBLE else View.GONE
                    }
                )
            }
        } else {
            // With no program or no overlays, only the drawable is cleared and visibility is left
            // as it was.
            ownerIcon.setImageDrawable(null)
        }
    }

    private fun bindOwnerAndSubtitle(program: ShortAsset? , ownerIconCenter:Boolean) {
        bindOwnerIcon(program,ownerIconCenter)
        subtitle.text = program?.getDetailsText()
    }

    private fun setMainImageHeight(recommendedHeight: Int) {
        (mainImage?.layoutParams as? ConstraintLayout.LayoutParams)?.let {
            it.height = recommendedHeight
            // The ratio is cleared so that the explicit height is not recomputed from a ratio.
            it.dimensionRatio = null
            mainImage.layoutParams = it
        }
    }

    private fun updateMainImageLayout() {
        (mainImage?.layoutParams as? ConstraintLayout.LayoutParams)?.let { layoutParams ->
            if (getRecommendedAdapterHeight() != -1) {
                layoutParams.height = getRecommendedAdapterHeight()
                layoutParams.dimensionRatio = null
            } else {
                // In ConstraintLayout a height of 0 means match constraints, so the
                // horizontalAspectRatio resource derives the height from the width.
                layoutParams.height = 0
                layoutParams.dimensionRatio = ResourcesCompat.getFloat(
                    context.resources,
                    R.dimen.horizontalAspectRatio
                ).toString()
            }

            // A width of 0 from a non-ImageRowItem adapter likewise lets constraints decide the
            // width.
            layoutParams.width = getRecommendedAdapterWidth()

            mainImage.layoutParams = layoutParams
        }
    }

    /**
     * Binds the shared views in a fixed order: owner icon and subtitle first, then the restart
     * action, its icon and the progress view. The callback and data are captured for later clicks
     * and the rebind.
     */
    protected fun initViews(
        program: ShortAsset?,
        data: AdapterDataType,
        callback: ChannelActionListener,
        disableProgramView: Boolean = false,
        ownerIconCenter:Boolean = false
    ) {
        bindOwnerAndSubtitle(program,ownerIconCenter)

        // The restart action is shown only for a non-null program with isRestartAvailable2.
        action.visibility = if (program != null && program.isRestartAvailable2) View.VISIBLE else View.GONE
        action.setOnClickListener { v -> onActionClick(program, callback, v) }
        action.setBackgroundResource(R.drawable.restart_button_background)

        actionIcon.apply {
            iconSize = context.resources.getDimension(R.dimen.playerIconMiniSize).toInt()
            drawFontIcon("e9bd")
            setOnClickListener { v -> onActionIconClick(program, callback, v) }
        }

        programView.apply {
            // Shown only when there is a program and progress is not disabled.
            visibility = if (program != null && !disableProgramView) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // A non-null showProgressLive can only hide the view further. For example, false hides
            // an otherwise visible bar, while null keeps the earlier decision.
            if (program?.showProgressLive != null) {
                val show = program.showProgressLive!!
                visibility = if (visibility == View.VISIBLE && show) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            (program as? ShortEpg)?.let {
                // Only ShortEpg programs drive the progress bar. When progress is disabled it gets
                // null, but the finish listener is still set.
                setProgram(if (disableProgramView) null else it, DateTimeUtils.min)
                setProgramFinishListener { subscribe -> onProgramFinished(this, this@AssetViewHolder, data, callback, subscribe) }
            }
        }
    }

    protected fun applyLayoutForPosition(adapterType: AdapterType2, isTabletOrPlayer: Boolean, positionInList: Pair<Int, Int>?) {

        // Poster styling runs only when a position is given, and it receives the inverse of
        // isTabletOrPlayer.
        positionInList?.let { itemView.applyRowPosterStyle(mainImage, !isTabletOrPlayer, it) }

        when {
            // LINEAR_PLAYER with a width other than -1 sizes the whole item, which includes the
            // width of 0 that a non-ImageRowItem adapter gives.
            adapterType.isLinearPlayerWithWidth(getRecommendedAdapterWidth()) -> {
                (itemView.layoutParams as RecyclerView.LayoutParams).let {
                    it.width = getRecommendedAdapterWidth()
                    itemView.layoutParams = it
                }
            }
            // GRID with a recommended height applies that height to the poster.
            adapterType.isGridWithHeight(getRecommendedAdapterHeight()) -> setMainImageHeight(getRecommendedAdapterHeight())
        }
        // Runs after either branch and sets the poster height again, along with its width. For
        // example, GRID with height 300 ends with height 300 and the column-based width.
        updateMainImageLayout()
    }

}
