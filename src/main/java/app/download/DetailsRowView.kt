/*
 * A vertical row that shows a details item's assets in a grid RecyclerView fed by an AssetAdapter.
 * The constructor inflates the layout, hides the section title and adds spacing. bindRow sets the
 * grid span from the image sizer, then either builds a fresh adapter or, for payload updates,
 * resubmits the next assets. Paging runs from the adapter's bind callback: it asks the RowCallback
 * for more items, and isLoading keeps to one request at a time.
 */
package app.download

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapterimage.AdapterImageSizer
import app.asset.list.AssetAdapter
import app.layout.SpacingItemDecoration
import app.series.SeriesLabelProvider
import app.norvator.tv.norvator.model.tvapi.AdapterType
import app.norvator.tv.norvator.model.tvapi.DetailsAssetRow
import app.norvator.tv.norvator.model.tvapi.NextAssetsModel
import app.ui.imageoverlay.matchWidthWrapHeight
import app.util.space
import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.util.getSpaceDouble
import app.util.getSpaceQuadruple
import nl.wellaria.vlaanderen.R

class DetailsRowView(
    private val seriesVodSubtitleProvider: SeriesLabelProvider,
    context: Context
) : LinearLayout(context) {

    /**
     * Only the payload-free path of bindRow assigns this, so a row must get one full bind before
     * any payload bind.
     */
    private lateinit var adapter: AssetAdapter
    private var sectionAssets : RecyclerView? = null
    /**
     * Set when a loadNextRelated request starts and cleared only by its doAfterLoad callback, so a
     * callback that never runs stops further paging for this row.
     */
    private var isLoading = false

    interface RowCallback {
        val spanCount: Int

        fun loadNextRelated(detailsAssetRow: DetailsAssetRow, doAfterLoad: () -> Unit = { })
    }

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.details_grid_row_layout, this)
        matchWidthWrapHeight()

        val paddingBottom = context.resources.getDimensionPixelSize(R.dimen.spaceDouble)
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)

        val sectionRightOffset = getSpaceDouble(context)
        val sectionLeftOffset = getSpaceQuadruple(context)
        val topSpacing = context.space()
        val spacingItemDecoration = SpacingItemDecoration(
            sectionRightOffset,
            sectionLeftOffset,
            0,
            topSpacing
        )

        findViewById<LinearLayout>(R.id.section_title_container)?.visibility = View.GONE

        sectionAssets = findViewById<RecyclerView>(R.id.section_assets)?.also { assetsRv ->
            assetsRv.addItemDecoration(spacingItemDecoration)
            assetsRv.setHasFixedSize(true)
            assetsRv.isNestedScrollingEnabled = false
        }
    }

    /**
     * Only payloads carrying key_next_assets are used; each one replaces the adapter's whole list,
     * so when several arrive the last one wins.
     */
    private fun applyNextAssets(payloads: List<Bundle>) {
        for (payload in payloads) {
            payload.get("key_next_assets")?.let {
                it as NextAssetsModel
                adapter.submitList(it.assets)
            }
        }
    }

    fun bindRow(
        rowData: DetailsAssetRow,
        rowCallback: RowCallback,
        payloads: List<Bundle>?
    ) {
        val imageType = rowData.imageType ?: AdapterImageType.PORTRAIT
        val imageSizer =
            AdapterImageSizer(imageType, context, screenWidth = rowCallback.spanCount)
        // The span count is the sizer's scale truncated to Int, so a scale of 3.7 gives 3 columns.
        sectionAssets?.layoutManager = GridLayoutManager(context, imageSizer.scaleFor().toInt())

        // A null or empty payload list means a full bind with a new adapter; otherwise the
        // existing adapter is updated in place.
        if (payloads.isNullOrEmpty()) {
            adapter = AssetAdapter(
                adapterImageType = imageType,
                adapterType = AdapterType.GRID,
                assetsItemSizeFinder = imageSizer,
                rowTitle = rowData.title,
                seriesVodSubtitleProvider = seriesVodSubtitleProvider
            ).apply {
                isSeriesGrouped = rowData.nextAssetsModel.seriesGrouped
                playlist = rowData.nextAssetsModel.playlist
                isDeletable = rowData.nextAssetsModel.deletableType != null
                sectionAssets?.adapter = this
                submitList(rowData.nextAssetsModel.assets)
            }
        } else {
            applyNextAssets(payloads)
        }

        // Loads the next page once the last asset is bound
        adapter.onBind = { position ->
            if (!isLoading && position == rowData.nextAssetsModel.assets.lastIndex && rowData.nextAssetsModel.nextAsset != null) {
                isLoading = true
                rowCallback.loadNextRelated(rowData) {
                    isLoading = false
                }
            }
        }
    }

    /**
     * Lets rows share one pool of recycled item views; nothing happens if the layout had no
     * section_assets view.
     */
    fun setViewPool(viewPool: RecyclerView.RecycledViewPool) {
        sectionAssets?.setRecycledViewPool(viewPool)
    }
}
