package app.norvator.tv.norvator.tvapi.library.collection

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import adapterimage.AdapterImageSizer
import app.adapter.item.ExpandableRow
import app.adapter.item.ImageRowItem
import app.adapter.item.LibraryFilterRow
import app.adapter.item.ListItemData
import app.assets.paging.AssetDiffCallback
import app.series.SeriesLabelProvider
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.components.LibraryFilterComponent
import nl.wellaria.vlaanderen.R

class AssetListAdapter(
    adapterImageType: AdapterImageType,
    private val adapterType: AdapterType,
    assetsItemSizeFinder: AdapterImageSizer,
    private val numberOfElementsPerCollection: Int,
    override val collectionRow: CollectionRow,
    seriesVodSubtitleProvider: SeriesLabelProvider,
    private val showMoreClickListener: (LibraryFilterComponent) -> Unit
) : ListAdapter<ShortAsset, AssetItemViewHolder>(AssetDiffCallback), ExpandableRow, ListItemData, ImageRowItem,
    LibraryFilterRow {
    /**
     * The interface properties below map onto differently named fields. iconRes gives the computed
     * height, rowIndex the Regular width, and columnIndex the default width.
     */
    override val imageType: AdapterImageType = adapterImageType
    override val actions: SeriesLabelProvider = seriesVodSubtitleProvider
    override val title: String?
        get() = feedID
    override val iconRes: Int
        get() = calculatedHeight
    override val rowIndex: Int
        get() = recommendedWidthForRegular
    override val columnIndex: Int
        get() = recommendedWidth
    override val countProvider: (() -> Int)?
        get() = feedPos
    /**
     * isHighlighted reports the deletable flag, which stays null until setDeletable is called.
     */
    override val isHighlighted: Boolean?
        get() = isDeletable
    override val subtitle: String?
        get() = rowTitle
    override val imageUrl: String?
        get() = playlist
    override val isEditable: Boolean
        get() = isSeriesGrouped
    override val onFilterChanged: (LibraryFilterComponent) -> Unit
        get() = showMoreClickListener

    private var feedPos: (() -> Int)? = null
    private var feedID: String? = null
    private var rowTitle: String? = null
    private var playlist: String? = null
    private var isDeletable: Boolean? = null
    private var isSeriesGrouped: Boolean = false
    /**
     * Sizes are read once at construction and later sizer changes are not picked up.
     */
    private val recommendedWidth: Int = assetsItemSizeFinder.getImageWidth()
    private val calculatedHeight: Int = assetsItemSizeFinder.getImageHeight()
    private val recommendedWidthForRegular: Int =
        assetsItemSizeFinder.getImageWidth(RenderType.Regular)

    /**
     * Any type besides LANDSCAPE and CIRCLE, PORTRAIT included, uses the 27:40 layout.
     */
    private fun getItemLayout() =
        when (imageType) {
            AdapterImageType.LANDSCAPE -> R.layout.asset_item_16_9_layout
            AdapterImageType.CIRCLE -> R.layout.circle_asset_item_layout
            else -> R.layout.asset_item_27_40_layout
        }

    private fun getSkeletonLayout() =
        when (imageType) {
            AdapterImageType.LANDSCAPE -> R.layout.asset_item_16_9_skeleton_layout
            AdapterImageType.CIRCLE -> R.layout.circle_asset_item_skeleton_layout
            else -> R.layout.asset_item_27_40_skeleton_layout
        }

    fun setDeletable(isDeletable: Boolean?) {
        this.isDeletable = isDeletable
    }

    fun setPlaylist(playlist: String?) {
        this.playlist = playlist
    }

    fun setSeriesGrouped(isSeriesGrouped: Boolean) {
        this.isSeriesGrouped = isSeriesGrouped
    }

    /**
     * The view type is the layout resource id itself. onCreateViewHolder inflates it directly, so
     * placeholders and real items never share holders.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is PlaceholderAsset -> getSkeletonLayout()
            else -> getItemLayout()
        }
    }

    /**
     * A limit of -1 disables the last-item flag. With a limit of 10 and 10 items only position 9
     * is last; with 9 items none is.
     */
    override fun onBindViewHolder(holder: AssetItemViewHolder, position: Int) {
        // only the final item of a row holding exactly numberOfElementsPerCollection items counts as last
        val isLastElement = numberOfElementsPerCollection != -1 &&
            position == itemCount - 1 && numberOfElementsPerCollection == itemCount
        holder.bindAsset2(getItem(position), imageType, isLastElement)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssetItemViewHolder {
        return AssetItemViewHolder(parent, viewType, adapterType)
    }
}
