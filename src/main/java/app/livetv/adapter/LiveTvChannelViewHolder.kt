/*
 * Binds one live TV channel row. bindData lays out the row for its list position, loads an image,
 * fills the title and label from the currently playing program or else from the channel asset, and
 * routes clicks to the ChannelActionListener. Program images are preferred over the channel's own
 * artwork, and the fallback artwork is shown smaller and uncropped. diffFinder lets the adapter
 * spot rows whose program count changed.
 */
package app.livetv.adapter

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.adapter.item.ListItem
import app.cache.CacheStrategy
import app.livetv.AdapterType2
import app.livetv.AssetViewHolder
import app.prefs2.bestImage
import app.prefs2.landscapeImage
import app.prefs2.liveThumbnailImage
import app.prefs2.hasLiveThumbnail
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.norvator.tv.norvator.tvapi.library.collection.setLabel
import ds.glide.applyScaleType
import ds.glide.loadImage
import nl.wellaria.vlaanderen.R

class LiveTvChannelViewHolder(
    parent: ViewGroup,
    adapterType: AdapterType2,
) : AssetViewHolder<LiveTvChannelViewHolder.LiveTvViewHolderData>(R.layout.row_list_item, parent, adapterType) {

    companion object {
        // Reports a change payload when the number of programs differs
        val diffFinder = { oldData: LiveTvViewHolderData, newData: LiveTvViewHolderData ->
            if (oldData.model.programs.size != newData.model.programs.size) {
                // The bundle carries no real data; only its non-null presence signals that the
                // programs changed.
                Bundle().apply { putString("programs", "") }
            } else {
                null
            }
        }
    }

    override fun bind(
        itemData: ListItem<out LiveTvViewHolderData>,
        callback: LiveTVAdapter.ChannelActionListener?,
        payloads: List<Bundle>?,
    ) {
        // Payloads are ignored, so every bind is a full rebind; a null callback throws a
        // NullPointerException here.
        bindData(itemData.data, callback!!)
    }

    override fun bindData(
        data: LiveTvViewHolderData,
        callback: LiveTVAdapter.ChannelActionListener,
    ) {
        val model = data.model
        val program = model.currentlyPlayingProgram
        // The layout depends on the device flag and the row's position pair, which may be null.
        applyLayoutForPosition(adapterType, data.isTabletOrPlayer, data.positionInList)
        loadChannelImage(program, model.channelAsset)
        // Views start from the playing program when there is one, otherwise from the channel
        // asset, matching the title and label fallbacks below.
        initViews(program ?: model.channelAsset, data, callback)

        val title = program?.title
            ?: model.channelAsset.title
        this.title.text = title

        itemView.setOnClickListener { notifyChannelClicked(callback, model, it) }
        val label = program?.assetLabel
            ?: model.channelAsset.assetLabel
        labelView.setLabel(label)

        // The listener is asked to fetch programs for this channel id only when the model says new
        // programs are needed.
        if (model.shouldRequestNewPrograms) {
            callback.onChannelIdSelected(model.channelAsset.id)
        }
    }

    private fun notifyChannelClicked(callback: LiveTVAdapter.ChannelActionListener, model: BouquetChannelModel, view: View) {
        callback.onChannelClicked(model)
    }

    private fun loadChannelImage(program: ShortEpg?, channel: ShortChannel) {
        // Set when no program image was found and the channel's own image is shown instead
        var useChannelImage = false
        // Fallback order is channel live thumbnail, program live thumbnail, program landscape,
        // program best image, then channel landscape or best image. For example, a channel without
        // a thumbnail playing a program that has only a landscape image shows that image cropped.
        var image = channel.liveThumbnailImage
        if (image == null) {
            image = program?.liveThumbnailImage
        }
        if (image == null) {
            image = program?.landscapeImage
        }
        if (image == null) {
            image = program?.bestImage
        }
        // Only this last branch marks the channel artwork, which later switches the scale type.
        if (image == null) {
            useChannelImage = true
            image = channel.landscapeImage
                ?: channel.bestImage
        }

        // The cache strategy follows whether hasLiveThumbnail holds for the channel and program,
        // not which image was picked.
        val cachePolicy = if (hasLiveThumbnail(channel, program)) {
            CacheStrategy.LIVE_THUMBNAIL
        } else {
            CacheStrategy.DEFAULT
        }

        // The overlay colour tints the view whichever image ends up loaded.
        mainImage.apply {
            setColorFilter(ContextCompat.getColor(context, R.color.channelsBackgroundOverlay))
        }.loadImage(image.urlForViewOrNull(mainImage), cachePolicy) {
            // Program images and the channel thumbnail fill the view cropped; fallback channel
            // artwork is centred uncropped, with 0.4f passed to applyScaleType.
            if (!useChannelImage) {
                applyScaleType(ImageView.ScaleType.CENTER_CROP)
            } else {
                applyScaleType(ImageView.ScaleType.CENTER_INSIDE, 0.4f)
            }
        }
    }

    /**
     * The model is fixed, while positionInList and isTabletOrPlayer are mutable after
     * construction; both feed applyLayoutForPosition.
     */
    data class LiveTvViewHolderData(
        val model: BouquetChannelModel,
        var positionInList: Pair<Int, Int>? = null,
        var isTabletOrPlayer: Boolean = false,
    )

}
