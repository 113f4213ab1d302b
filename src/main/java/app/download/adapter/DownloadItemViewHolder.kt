/*
 * Binds one download row by filling title, poster, subtitle, play button, progress ring and a
 * trailing action icon from a DownloadHolderData, and routes taps to DownloadsAdapter.Listener.
 * bind reads the item, mode, selection and progress, then hands the subtitle, poster and action
 * icon to helpers that all branch on one derived flag, isSeriesItemWithArrow, which is set for a
 * series row when grouping is off. In NORMAL mode a tap opens the item and a long press asks for
 * the item action. In any other mode both gestures report a selection change. The click lambdas
 * capture the values of the current bind, so each bind replaces them.
 */
package app.download.adapter

import app.adapter.item.BaseViewHolder
import app.adapter.item.ImageRowItem
import app.adapter.item.ListItem
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.asset.list.AssetViewHolder
import com.google.android.material.imageview.ShapeableImageView
import app.download.util.describeDownload
import app.download.quality.DownloadsFragment
import ds.glide.setImageBytesScaled
import nl.wellaria.vlaanderen.R
import app.di3.TranslationService
import tv.norvator.download_to_go.exoplayer.model.AssetData2
import tv.norvator.download_to_go.exoplayer.model.DownloadItem
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.download_to_go.exoplayer.model.DownloadStateUtils
import tv.norvator.download_to_go.exoplayer.model.getDisplayTitle
import tv.norvator.norvator_components.FontImageView
import app.ui.imageoverlay.applyRowPosterStyle
import app.ui.imageoverlay.inflateLayout
import app.util.getBrandColor

/**
 * isSeriesGroupingEnabled and isTablet are fixed for the holder's whole life, so a rebind cannot
 * change them.
 */
internal class DownloadItemViewHolder(private val parent: ViewGroup, private val translator: TranslationService,private val isSeriesGroupingEnabled: Boolean,
                             private val isTablet: Boolean) : BaseViewHolder<ListItem<DownloadItemViewHolder.DownloadHolderData>, DownloadsAdapter.Listener>(parent.inflateLayout(R.layout.row_list_item)) {
    companion object
    /**
     * A null progressState leaves the progress bar at its previous value. A null positionInList
     * skips poster styling. isGrid only affects that styling.
     */
    data class DownloadHolderData(val item: DownloadsAdapterItem, val mode: DownloadsFragment.Mode, val selected: Boolean, val progressState: Int?, var positionInList: Pair<Int, Int>?,var isGrid : Boolean = false)
    /**
     * Each lookup uses !!, so row_list_item must contain every one of these ids or construction
     * throws.
     */
    private val title: TextView = itemView.findViewById<TextView>(R.id.title)!!
    private val poster:ShapeableImageView = itemView.findViewById<ShapeableImageView>(R.id.poster)!!
    private val subtitle: TextView = itemView.findViewById<TextView>(R.id.subtitle)!!
    private val action: View = itemView.findViewById<View>(R.id.row_list_action)!!
    private val actionIcon:FontImageView = itemView.findViewById<FontImageView>(R.id.row_list_action_icon)!!
    private val playButton: View = itemView.findViewById<View>(R.id.play_button)!!
    private val progressBar: ProgressBar = itemView.findViewById<ProgressBar>(R.id.pb_loading)!!
    private val selectView: View = itemView.findViewById<View>(R.id.select_view)!!
    /**
     * The listener receives the selection as it was at bind time, not a toggled value.
     */
    private fun onClick(item: DownloadsAdapterItem, mode: DownloadsFragment.Mode, selected: Boolean, listener: DownloadsAdapter.Listener) {
        if (mode== DownloadsFragment.Mode.NORMAL) {
            listener.onItemClick(item, isSeriesGroupingEnabled)
        }
        else {
            listener.onItemCheckChanged(item.downloadStream,selected,  isSeriesGroupingEnabled)
        }
    }
    /**
     * Returning true consumes the long press, so no click follows it.
     */
    private fun onLongClick(item: DownloadsAdapterItem, mode: DownloadsFragment.Mode, selected: Boolean, listener: DownloadsAdapter.Listener): Boolean {
        if (mode== DownloadsFragment.Mode.NORMAL) {
            listener.onItemAction(item.downloadStream, selected,isSeriesGroupingEnabled)
        }
        else {
            listener.onItemCheckChanged(item.downloadStream,selected, isSeriesGroupingEnabled)
        }
        return true
    }
    /**
     * Falls back to LANDSCAPE when the binding adapter is not an ImageRowItem or gives no image
     * type.
     */
    private fun getImageType(): AdapterImageType {
        return (bindingAdapter as? ImageRowItem)?.imageType ?: AdapterImageType.LANDSCAPE
    }
    /**
     * First match wins. EDIT mode beats everything, then the series arrow, then a completed
     * download, and any other state uses its own icon code. For example, a COMPLETED series row
     * with grouping off in NORMAL mode gets e978, not e919.
     */
    private fun getActionIcon(isSeriesItemWithArrow : Boolean, item : DownloadsAdapterItem,mode: DownloadsFragment.Mode?,selected:Boolean) : String {
        return when {
            mode == DownloadsFragment.Mode.EDIT && selected -> "e9cf"
            mode == DownloadsFragment.Mode.EDIT && !selected -> "e9d2"
            isSeriesItemWithArrow -> "e978"
            item.downloadStream.download.state == DownloadState.COMPLETED -> "e919"
            else -> item.downloadStream.download.state.icon
        }
    }
    /**
     * Uses the same priority as getActionIcon for EDIT and the arrow. Otherwise in-progress states
     * use their sizeSmall dimension and all others use size.
     */
    private fun getIconSize(isSeriesItemWithArrow: Boolean,download: DownloadItem,mode: DownloadsFragment.Mode?) = parent.resources.getDimension(when {
        mode == DownloadsFragment.Mode.EDIT -> R.dimen.downloadCheckboxIconSize
        isSeriesItemWithArrow -> R.dimen.downloadArrowIconSize
        DownloadStateUtils.isInProgress(download.state) -> download.state.sizeSmall
        else -> download.state.size
    }).toInt()
    /**
     * The height comes from AssetViewHolder.calculateItemWidth, given the parent, the image type
     * and getPosterWidth's value.
     */
    private fun getPosterHeight(): Int {
        return AssetViewHolder.calculateItemWidth(parent, getImageType(),getPosterWidth())
    }
    /**
     * Returns 0 when the binding adapter is not an ImageRowItem or has no columnIndex.
     */
    private fun getPosterWidth() : Int = (bindingAdapter as? ImageRowItem)?.columnIndex?: 0
    /**
     * The Wi-Fi-only error overrides episode counts and progress. With grouping off, a series with
     * 3 episodes shows "3 " plus the plural text and one with 1 episode shows the singular. A
     * count of 0 falls through to the progress text, or to describeDownload when progress is null
     * or the download is not in progress.
     */
    private fun getSubtitle(item : DownloadsAdapterItem, progressOfDownload:Int?) : String = when {
        item.downloadStream.download.state == DownloadState.WIFI_ONLY_ERROR -> translator.translateFormatted("sg.ui.download.cellular.disabled")
        !isSeriesGroupingEnabled && item.isSeries && item.episodeCount > 1 -> item.episodeCount.toString() + " " + translator.translateFormatted("sg.ui.episodes")
        !isSeriesGroupingEnabled && item.isSeries && item.episodeCount > 0 -> item.episodeCount.toString() + " " + translator.translateFormatted("sg.ui.episode")
        DownloadStateUtils.isInProgress(item.downloadStream.download.state) && progressOfDownload != null -> translator.translateFormatted("sg.ui.download.status",progressOfDownload)
        else -> item.downloadStream.download.describeDownload(translator)
    }
    /**
     * A series arrow row prefers the parent series image and falls back to the preview. If the
     * chosen image is null, nothing is loaded and the view keeps whatever image it already had.
     */
    private fun loadPoster(isSeriesItemWithArrow: Boolean, assetData: AssetData2) {
        when {
            isSeriesItemWithArrow -> assetData.parentSeriesImage ?: assetData.previewImage
            else -> assetData.previewImage
        }?.let { poster.setImageBytesScaled(it, getPosterWidth(),getPosterHeight()) }
    }
    /**
     * isSeriesItemWithArrow is derived once here and passed to every helper, so it drives the play
     * button, poster, subtitle, ring and action icon together.
     */
    override fun bind(itemData: ListItem<DownloadHolderData>, callback: DownloadsAdapter.Listener?, payloads: List<Bundle>?) {
        val item =  itemData.data.item
        val mode =  itemData.data.mode
        val selected =  itemData.data.selected
        val progressOfDownload =  itemData.data.progressState
        val download = item.downloadStream.download
        val assetData = download.assetData
        val isSeriesItemWithArrow = item.isSeries && !isSeriesGroupingEnabled
        // These listeners capture this bind's mode and selection, and the next bind overwrites
        // them.
        itemView.setOnClickListener { onClick(item, mode, selected, callback!!) }
        itemView.setOnLongClickListener { onLongClick(item, mode, selected, callback!!) }
        // Play is offered only for playable states and never on a series arrow row.
        playButton.visibility = if (!isSeriesItemWithArrow && DownloadStateUtils.isPlayable(download.state)) View.VISIBLE else View.GONE
        title.text = assetData.getDisplayTitle(isSeriesGroupingEnabled)
        loadPoster(isSeriesItemWithArrow, assetData)
        subtitle.text = getSubtitle(item, progressOfDownload)
        selectView.visibility = if (selected) View.VISIBLE else View.GONE
        bindActionButton(isSeriesItemWithArrow, download, assetData, item, callback!!, mode, selected)
        // The ring stays hidden in EDIT mode and on series arrow rows even while the download is
        // in progress.
        progressBar.visibility = if (DownloadStateUtils.isInProgress(download.state) && !isSeriesItemWithArrow && mode != DownloadsFragment.Mode.EDIT ) View.VISIBLE else View.GONE
        (progressBar.parent as? View)?.let {
            if (progressBar.visibility==View.VISIBLE) {
                it.background = ContextCompat.getDrawable(context, R.drawable.circle_grey_background_with_border)
            } else {
                it.setBackgroundResource(0)
            }
        }
        // The progress drawable is set on each bind, with a separate drawable for PAUSED.
        progressBar.progressDrawable= AppCompatResources.getDrawable(context,if (download.state== DownloadState.PAUSED) R.drawable.circle_progress_bar_paused else R.drawable.circle_progress_bar)
        // Without a progress value the bar keeps its last progress.
        progressOfDownload?.let {
            progressBar.progress = it
        }
        // reset and restore the progress so the new drawable is redrawn
        val progress = progressBar.progress
        progressBar.progress = 0
        progressBar.progress = progress
        // The flag passed to applyRowPosterStyle is true for list rows and false for grid rows.
        itemData.data.positionInList?.let {
            itemView.applyRowPosterStyle(poster, !itemData.data.isGrid,it )
        }
    }
    /**
     * On a tablet, a series arrow row outside EDIT mode hides the action. Every other case shows
     * it.
     */
    private fun bindActionButton(isSeriesItemWithArrow: Boolean,
                                 download: DownloadItem,
                                 assetData: AssetData2,
                                 item : DownloadsAdapterItem,
                                 callback : DownloadsAdapter.Listener,
                                 mode: DownloadsFragment.Mode,
                                 selected: Boolean) {
        val isSmall = DownloadStateUtils.isInProgress(download.state)
        val isSmallButNotArrow = isSmall && !isSeriesItemWithArrow
        action.visibility = if (!isSeriesItemWithArrow || !isTablet || mode == DownloadsFragment.Mode.EDIT ) View.VISIBLE else View.GONE
        actionIcon.iconSize = getIconSize(isSeriesItemWithArrow, download, mode)
        // The brand value is treated as a color resource id and resolved. If there is no brand
        // value, color stays null.
        var color: Int? = context.getBrandColor()?.let {
            ContextCompat.getColor(
                context,
                it.toInt()
            )
        }
        // In EDIT mode, selected rows use the brand color, or red if there is none, and unselected
        // rows use white.
        if (mode == DownloadsFragment.Mode.EDIT) {
            color =  if (selected) (color ?: Color.RED) else Color.WHITE
        }else {
            when {
                // When present, the brand color overrides the state's own color. Because this
                // branch comes first, a paused state that has a color never reaches the
                // paused-button branch.
                download.state.color != null && !isSeriesItemWithArrow -> color = color ?: download.state.color
                isSmallButNotArrow && download.state == DownloadState.PAUSED -> color = ContextCompat.getColor(
                    context,
                    R.color.downloadPausedButton
                )
                isSmallButNotArrow -> color = Color.WHITE
                else -> {
                    // This branch is reached by series arrow rows and by rows whose state has no
                    // color and is not in progress.
                    color = ResourcesCompat.getColor(parent.resources, R.color.list_chevron_color, null)
                }
            }
        }
        actionIcon.drawFontIcon(getActionIcon(isSeriesItemWithArrow, item, mode, selected), color = color)
        // Series arrow rows and EDIT mode reuse the row tap. Otherwise the icon reports a title
        // click with the display title.
        actionIcon.setOnClickListener {
            if (isSeriesItemWithArrow || mode== DownloadsFragment.Mode.EDIT) {
                onClick(item, mode, selected, callback)
            }
            else {
                callback.onTitleClick(assetData.getDisplayTitle(isSeriesGroupingEnabled), item.downloadStream)
            }
        }
    }
}
