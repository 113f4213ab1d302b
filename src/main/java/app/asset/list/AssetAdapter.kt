/*
 * Feeds a RecyclerView row of ShortAsset items by choosing a layout resource for each item and
 * building the matching view holder. getItemViewType returns a layout id: a skeleton layout for a
 * PlaceholderAsset, otherwise one picked from the render type, the asset's subtype and
 * adapterImageType. onCreateViewHolder maps that id, and the render type, back to a holder class.
 * Each bind passes the item and one shared NavAssetCallback, which forwards ShortNav clicks to the
 * constructor lambda. adapterImageType is mutable: an unlisted value is replaced by PORTRAIT or
 * LANDSCAPE the first time getAssetLayout resolves an asset.
 */
package app.asset.list

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.adapter.item.BaseViewHolder
import app.adapter.item.ExpandableRow
import app.adapter.item.ImageRowItem
import app.adapter.item.ListItemData
import app.adapter.item.Selectable
import app.assets.paging.AssetDiffCallback
import app.prefs2.isPast
import app.series.SeriesLabelProvider
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.ClickAction
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.PlaceholderAsset
import app.norvator.tv.norvator.model.tvapi.RenderType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortNav
import app.norvator.tv.norvator.model.tvapi.ShortPvr
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.tvapi.library.collection.AssetItemViewHolder
import app.norvator.tv.norvator.tvapi.library.collection.NavAssetViewHolder
import app.norvator.tv.norvator.tvapi.library.collection.RankedAssetViewHolder
import app.norvator.tv.norvator.tvapi.library.collection.SportsEventViewHolder
import app.norvator.tv.norvator.tvapi.library.collection.TitleViewHolder
import adapterimage.AdapterImageSizer
import java.util.Locale
import nl.wellaria.vlaanderen.R

class AssetAdapter(
    adapterImageType: AdapterImageType,
    private val adapterType: AdapterType,
    private val assetsItemSizeFinder: AdapterImageSizer,
    val rowTitle: String? = null,
    val feedID: String? = null,
    val feedPos: (() -> Int?)? = null,
    val clickAction: ClickAction = ClickAction.DETAILS,
    private val isSportEventRenderType: Boolean = false,
    shouldHideAssetTitle: Boolean = false,
    shouldHideAssetSubtitle: Boolean = false,
    private val onNavAssetCallback: (ShortNav) -> Unit = {},
    private val renderType: RenderType? = null,
    val seriesVodSubtitleProvider: SeriesLabelProvider,
    private val locale: Locale? = null

) : ListAdapter<ShortAsset, BaseViewHolder<ShortAsset, AssetAdapter.NavAssetCallback>>(AssetDiffCallback),
    ExpandableRow,
    ListItemData,
    Selectable,
    ImageRowItem {

    // getAssetLayout can overwrite this, and RankedAssetViewHolder receives whatever value it
    // holds when the holder is created.
    var adapterImageType: AdapterImageType = adapterImageType
    var isDeletable: Boolean? = null
    var isSeriesGrouped: Boolean = false
    var onBind: ((position: Int) -> Unit)? = null
    var playlist: String? = null

    // These sizes are read from the sizer once, at construction, and are not recomputed if
    // adapterImageType changes later.
    val recommendedWidth = assetsItemSizeFinder.getImageWidth()
    val calculatedHeight = assetsItemSizeFinder.getImageHeight()
    val recommendedWidthForRegular = assetsItemSizeFinder.getImageWidth(RenderType.Regular)

    // The row interfaces that the view holders read, served from the fields above.
    override val imageType: AdapterImageType get() = adapterImageType
    override val iconRes: Int get() = calculatedHeight
    override val rowIndex: Int get() = recommendedWidthForRegular
    override val columnIndex: Int get() = recommendedWidth
    override val title: String? get() = feedID
    // A null feedPos gives a null provider; otherwise a null position is reported as 0.
    override val countProvider: (() -> Int)? get() = feedPos?.let { { it() ?: 0 } }
    override val isHighlighted: Boolean? get() = isDeletable
    override val subtitle: String? get() = rowTitle
    override val imageUrl: String? get() = playlist
    override val actions: SeriesLabelProvider get() = seriesVodSubtitleProvider
    override val isEditable: Boolean get() = isSeriesGrouped



    // One instance serves every bound holder, so each ShortNav click ends in the same
    // onNavAssetCallback.
    private val callback: NavAssetCallback = object : NavAssetCallback {
        override fun onNavAssetClicked(navAsset: ShortNav) {
            onNavAssetCallback(navAsset)
        }
    }

    val hideAssetTitle: Boolean = shouldHideAssetTitle
    val hideAssetSubtitle: Boolean = shouldHideAssetSubtitle
    override val isSelected: Boolean get() = hideAssetTitle
    override val isEnabled: Boolean get() = hideAssetSubtitle
    // Built once, at construction, by string templating: feedPos returning 3 with feedID "abc"
    // gives "3abc", and a null feedPos or a null result puts "null" in front.
    val serialisationId: String = "${feedPos?.invoke()}$feedID"

    interface NavAssetCallback {
        fun onNavAssetClicked(navAsset: ShortNav)
    }

    // An explicit constructor renderType takes priority over the sizer's.
    private fun resolveRenderType() = renderType ?: assetsItemSizeFinder.renderType

    // The order of branches decides the result: Ranking and Text win over any asset subtype, and
    // the sports layout needs both the asset's sportEvent flag and isSportEventRenderType.
    private fun getItemLayout(data: ShortAsset, renderType: RenderType) = when {
        renderType == RenderType.Ranking -> RankedAssetViewHolder.getLayoutForImageType(adapterImageType)
        renderType == RenderType.Text -> TitleViewHolder.getLayoutResId(adapterImageType)
        data is ShortNav -> R.layout.nav_asset_item_16_9_layout
        data is ShortVod && data.sportEvent && isSportEventRenderType -> R.layout.sports_event_item_16_9_layout
        else -> getAssetLayout(data)
    }

    // PORTRAIT and every type not listed fall back to the 27:40 skeleton.
    private fun getSkeletonLayout(): Int {

        return when (adapterImageType) {
            AdapterImageType.LANDSCAPE -> R.layout.asset_item_16_9_skeleton_layout
            AdapterImageType.CIRCLE -> R.layout.circle_asset_item_skeleton_layout
            else -> R.layout.asset_item_27_40_skeleton_layout
        }
    }

    // Any other image type is resolved from the asset and stored for the following items.
    private fun getAssetLayout(data: ShortAsset): Int {
        return when(adapterImageType){
            AdapterImageType.PORTRAIT -> R.layout.asset_item_27_40_layout
            AdapterImageType.LANDSCAPE -> R.layout.asset_item_16_9_layout
            AdapterImageType.CIRCLE -> R.layout.circle_asset_item_layout
            else -> if (data is PastAsset && data is ShortEpg && data.isPast || data is ShortVod || data is ShortPvr) {
                adapterImageType = AdapterImageType.PORTRAIT
                R.layout.asset_item_27_40_layout
            } else {
                adapterImageType = AdapterImageType.LANDSCAPE
                R.layout.asset_item_16_9_layout
            }
        }
    }

//region Overrides
    override fun getItemViewType(position: Int): Int =
        if(getItem(position) is PlaceholderAsset)
            // Placeholders skip the render-type check and always get a skeleton layout.
            getSkeletonLayout()
        else
            getItemLayout(getItem(position), resolveRenderType())

    override fun onBindViewHolder(holder: BaseViewHolder<ShortAsset, NavAssetCallback>, position: Int) {
        holder.bind(itemData = getItem(position), callback = callback)
        // Runs after the holder has bound, with the same adapter position.
        onBind?.invoke(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<ShortAsset, NavAssetCallback> {
        // The render type is checked before viewType, so Ranking and Text rows get their holder
        // whatever layout id was passed in. resolveRenderType is evaluated again on each check.
        return when {
            resolveRenderType() == RenderType.Ranking -> RankedAssetViewHolder(parent, viewType, adapterType, adapterImageType, locale)
            resolveRenderType() == RenderType.Text -> TitleViewHolder(parent, viewType, adapterType)
            // Receives the constructor renderType as given, which may be null, not the resolved
            // one.
            viewType == R.layout.nav_asset_item_16_9_layout -> NavAssetViewHolder(parent, adapterType, rowTitle, renderType)
            viewType == R.layout.sports_event_item_16_9_layout -> SportsEventViewHolder(parent, adapterType, locale)
            else -> AssetItemViewHolder(parent, viewType, adapterType, locale)
        }
    }
//endregion

}
