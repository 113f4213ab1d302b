/*
 * Pages ShortAsset items into a row of asset tiles, diffing pages with AssetDiffCallback and
 * inflating one tile layout chosen from the image type. Image sizes are read from the sizer once
 * at construction and exposed through the row interfaces, while the setters store flags that the
 * interface getters later report.
 */
package app.norvator.tv.norvator.tvapi.library.collection

import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import adapterimage.AdapterImageSizer
import app.adapter.item.ExpandableRow
import app.adapter.item.ImageRowItem
import app.adapter.item.ListItemData
import app.assets.paging.AssetDiffCallback
import app.series.SeriesLabelProvider
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import nl.wellaria.vlaanderen.R

class CollectionAdapter(
        override val imageType: AdapterImageType,
        private val adapterType: AdapterType,
        assetsItemSizeFinder: AdapterImageSizer,
        override val actions: SeriesLabelProvider,
) : PagedListAdapter<ShortAsset, AssetItemViewHolder>(AssetDiffCallback), ExpandableRow, ListItemData, ImageRowItem {

    /**
     * Read once here, so a later change in the sizer does not reach this adapter.
     */
    private val recommendedWidth: Int = assetsItemSizeFinder.getImageWidth()
    private val calculatedHeight: Int = assetsItemSizeFinder.getImageHeight()
    private val recommendedWidthForRegular: Int = assetsItemSizeFinder.getImageWidth(RenderType.Regular)
    override val title: String?
        get() = feedID
    /**
     * The row interfaces carry the sizer's numbers: iconRes holds the image height and rowIndex
     * the Regular render width.
     */
    override val iconRes: Int = calculatedHeight
    override val rowIndex: Int = recommendedWidthForRegular
    override val countProvider: (() -> Int)?
        get() = feedPos

    override val isHighlighted: Boolean?
        get() = isDeletable

    override val subtitle: String?
        get() = rowTitle

    override val isEditable: Boolean
        get() = isSeriesGrouped

    override val imageUrl: String?
        get() = playlist

    /**
     * columnIndex holds the default image width read at construction.
     */
    override val columnIndex: Int = recommendedWidth

    private var feedID: String? = null
    private var feedPos: (() -> Int)? = null
    private var rowTitle: String? = null
    private var isDeletable: Boolean? = null
    private var isSeriesGrouped = false
    private var playlist: String? = null

    private val layoutForType: Int
        get() = when (imageType) {
            AdapterImageType.LANDSCAPE -> R.layout.asset_item_16_9_layout
            AdapterImageType.CIRCLE -> R.layout.circle_asset_item_layout
            else -> R.layout.asset_item_27_40_layout
        }

    override fun onBindViewHolder(holder: AssetItemViewHolder, position: Int) {
        // getItem can return null for a slot whose page has not loaded yet; such a holder is left
        // unbound.
        val asset = getItem(position)
        asset?.let {
            holder.bindAsset2(
                    asset,
                    imageType
            )
        }
    }

    /**
     * viewType is ignored, so every holder in one adapter uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            AssetItemViewHolder(parent, layoutForType, adapterType)

    /**
     * The stored value is what isHighlighted reports, so set it before the row reads that
     * property.
     */
    fun setDeletable(isComponentDeletable: Boolean?) {
        isDeletable = isComponentDeletable
    }

    fun setSeriesGrouped(isSeriesGrouped: Boolean) {
        this.isSeriesGrouped = isSeriesGrouped
    }

    fun setPlaylist(playlist: String?) {
        this.playlist = playlist
    }
}
