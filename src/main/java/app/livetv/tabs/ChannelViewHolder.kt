/*
 * Binds one ShortAsset to a list row: its layout for the row position, its image, title, label and
 * click handling. bind unwraps the ListItem and calls bindData, which picks the live or the
 * non-live path; both paths end in bindProgram. A ChannelActionListener must be supplied, because
 * bind asserts it with !!.
 */
package app.livetv.tabs

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.adapter.item.ListItem
import app.auth.xml.getAssetLabel2
import app.livetv.AdapterType2
import app.livetv.AssetViewHolder
import app.livetv.adapter.LiveTVAdapter.ChannelActionListener
import app.prefs2.bestImage
import app.prefs2.landscapeImage
import app.prefs2.liveThumbnailImage
import app.prefs2.hasLiveThumbnail
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.isLiveStream
import app.norvator.tv.norvator.tvapi.library.collection.setLabel
import ds.glide.applyScaleType
import ds.glide.loadImage
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.ui.imageoverlay.loadFallbackImage
import app.cache.CacheStrategy as DiskCacheStrategy

class ChannelViewHolder(
    viewHolderLayout: Int,
    parent: ViewGroup,
    adapterType: AdapterType2,
) : AssetViewHolder<ChannelViewHolder.ChannelViewHolderData>(viewHolderLayout, parent, adapterType) {

    /**
     * positionInList is null whenever countItemsOfType returned null. isTabletOrPlayer is worked
     * out from the adapter type at bind time.
     */
    data class ChannelViewHolderData(
        val asset: ShortAsset,
        val queryCallback: (query: String) -> Unit,
        var positionInList: Pair<Int, Int>?,
        var isTabletOrPlayer: Boolean
    )

    override fun bind(
        itemData: ListItem<out ChannelViewHolderData>,
        callback: ChannelActionListener?,
        payloads: List<Bundle>?
    ) {
        /**
         * Throws NullPointerException when callback is null. Payloads are ignored, so every bind
         * is a full rebind.
         */
        bindData(itemData.data, callback!!)
    }

    private fun bindProgram(
        program: ShortAsset,
        data: ChannelViewHolderData,
        callback: ChannelActionListener,
        disableProgramView: Boolean = false
    ) {
        val adapterType = adapterType
        val tabletOrPlayerLandscape = data.isTabletOrPlayer

        // Layout runs before loadImage, which picks the URL with urlForViewOrNull against
        // mainImage. A null positionInList is passed on unchanged.
        applyLayoutForPosition(adapterType, tabletOrPlayerLandscape, data.positionInList)
        loadImage(program)
        initViews(program, data, callback, disableProgramView)

        title.text = program.title

        labelView.setLabel(program.getAssetLabel2())

        // The listener is replaced on every bind, so a recycled view reports only the asset it
        // currently shows.
        itemView.setOnClickListener { onItemClick(callback, program, it) }
    }

    private fun onItemClick(callback: ChannelActionListener, program: ShortAsset, view: View) {
        callback.onAssetClicked(program)
    }

    override fun bindData(data: ChannelViewHolderData, callback: ChannelActionListener) {
        val trendingItem = data.asset

        // Live streams bind normally. Any other asset first reports its id through queryCallback
        // and is then bound with disableProgramView set. This repeats on every rebind of that row.
        if (trendingItem.isLiveStream()) {
            bindProgram(trendingItem, data, callback)
        } else {
            data.queryCallback.invoke(trendingItem.id)
            bindProgram(trendingItem, data, callback, true)
        }
    }

    /**
     * Loads the asset image into [mainImage]. When the asset has a live thumbnail, the
     * [DiskCacheStrategy.LIVE_THUMBNAIL] cache strategy is used, otherwise [DiskCacheStrategy.DEFAULT].
     * Without any image a fallback image is shown.
     */
    private
    fun loadImage(asset: ShortAsset) {
        // The image is chosen in this order: live thumbnail, then landscape, then best image. The
        // first one that is not null is used.
        val image = asset.liveThumbnailImage ?: asset.landscapeImage ?: asset.bestImage
        val liveThumbnail = hasLiveThumbnail(asset)
        if (image != null) {
            mainImage.loadImage(
                image.urlForViewOrNull(mainImage),
                diskCacheStrategy = when (liveThumbnail) {
                    true -> DiskCacheStrategy.LIVE_THUMBNAIL
                    false -> DiskCacheStrategy.DEFAULT
                },
                builderAction = { applyScaleType(ImageView.ScaleType.CENTER_CROP) }
            )
        } else {
            // The fallback is scaled with CENTER_INSIDE, while loaded images are cropped with
            // CENTER_CROP.
            mainImage?.loadFallbackImage(ImageView.ScaleType.CENTER_INSIDE)?.into(mainImage)
        }
    }

    companion object ImageStrategy
}
