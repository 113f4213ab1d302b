/*
 * Backs the channel column of the slot-machine TV guide: each submitted BouquetChannelModel
 * becomes a fixed-width row with a logo, a label, a favourite button and a programs strip. Rows
 * are matched across list updates by channel asset id, then bound with favourite state read from
 * viewModel and a start time taken from the shared scroll model. Every strip gets the same
 * scrollTimestampSubject, and a recycled row drops its strip's subscription before reuse.
 */
package app.di.tv

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import adapterimage.AdapterImageSizer
import app.config.FeatureConfig
import app.di3.TranslationService
import app.ui.viewScope
import app.norvator.tv.norvator.model.channel.BouquetChannelModel
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.norvator.tv.norvator.tvapi.library.collection.setLabel
import app.norvator.tv.norvator.tvguide.slotMachineGuide.programsItem.SlotMachineGuideProgramsItemView
import app.showcase.CollectionBadges as Showcase
import app.ui.imageoverlay.inflateLayout
import app.ui.membericon.TipShowcaseHelper
import app.util2.DateTimeUtils.withHour
import ds.glide.loadImage
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.FontImageView
import app.ui.DataAccessImpl

class SlotMachineGuideChannelsAdapter(
    private val scrollTimestampSubject: PublishSubject<SlotMachineGuideScrollModel>,
    var selectedDate: Long,
    private val slotMachineGuideScrollModel: SlotMachineGuideScrollModel,
    private val translator: TranslationService,
    private val flavorConstants: FeatureConfig,
    private val assetsItemSizeFinder: AdapterImageSizer,
    private val onFavouriteClicked: (BouquetChannelModel, Boolean) -> Boolean,
) :
    ListAdapter<BouquetChannelModel, SlotMachineGuideChannelsAdapter.ChannelViewHolder>(ChannelDiffCallback()) {

    /**
     * Source of favourite state and of toggling. While it is null, every row shows as not
     * favourite and a toggle leaves the row unmarked, so set it before rows are bound.
     */
    var viewModel: BouquetEpgViewModel? = null

    override fun onViewRecycled(holder: ChannelViewHolder) {
        super.onViewRecycled(holder)
        // Stops the strip's scroll subscription so a row waiting in the pool no longer reacts to
        // scroll events meant for visible rows.
        holder.clearProgramsItem()
    }

    fun getChannelAt(position: Int): BouquetChannelModel {
        return getItem(position)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val bouquetChannelModel = getItem(position)
        holder.bind(bouquetChannelModel)

        // Only the first row anchors the favourite tip, so the showcase is started each time
        // position 0 is bound, including rebinds after scrolling back to the top.
        if (position == 0) {
            holder.sendFavouriteTracking()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        val view = parent.inflateLayout(R.layout.slot_machine_guide_channels_item)
        val layoutParams = view.layoutParams
        // Every row gets the same width from assetsItemSizeFinder, which keeps the channel column
        // aligned.
        val channelWidth = assetsItemSizeFinder.getImageWidth()
        layoutParams.width = channelWidth
        return ChannelViewHolder(view)
    }

    class ChannelDiffCallback : DiffUtil.ItemCallback<BouquetChannelModel>() {
        /**
         * Identity is the channel asset id, so a channel whose other fields changed is rebound in
         * place rather than removed and inserted; areContentsTheSame then relies on the model's
         * equals.
         */
        override fun areItemsTheSame(oldItem: BouquetChannelModel, newItem: BouquetChannelModel): Boolean {
            val oldId = oldItem.channelAsset.id
            val newId = newItem.channelAsset.id
            return oldId == newId
        }

        override fun areContentsTheSame(oldItem: BouquetChannelModel, newItem: BouquetChannelModel): Boolean {
            return oldItem == newItem
        }
    }

    inner class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Cached per holder and reset on every bind, because a holder is reused for other
         * channels.
         */
        private var isFavourite = false

        private fun toggleFavourite(channel: BouquetChannelModel) {
            // The callback decides whether the change goes ahead: only when it returns true are
            // the snackbar, the view model and the icon updated; on false the row stays as it was.
            val willBeFavorite = !isFavourite
            if (onFavouriteClicked(
                    channel,
                    willBeFavorite
                ) == true
            ) {
                updateFavouriteNotification(
                    isFavorite = willBeFavorite
                )
                refreshFavouriteState(
                    newFav = channel.channelAsset.id
                )
                updateFavouriteIcon()
            }
        }

        private fun updateFavouriteNotification(isFavorite: Boolean) {
            val messageKey =
                if (isFavorite) "sg.ui.notification.favorite.added" else "sg.ui.notification.favorite.removed"
            // A missing translation gives an empty snackbar message rather than null.
            DataAccessImpl.showSnackbar(
                itemView,
                translator.translate(messageKey).orEmpty()
            )
        }

        private fun refreshFavouriteState(newFav: String) {
            // Re-reads membership after toggling instead of trusting the requested value, so the
            // icon follows the view model; with no view model the state falls back to false.
            viewModel?.toggleFavoriteChannel(newFav)
            isFavourite = viewModel?.favoriteChannels?.contains(newFav) == true
        }

        private fun updateFavouriteIcon() {
            // A favourite gets the title colour and one glyph; otherwise it gets the grey colour
            // and the other glyph.
            val favColor =
                if (isFavourite) R.color.titleColor else R.color.iconGrayActive
            val fontIconButton = itemView.findViewById<FontImageView>(R.id.favourite_button)!!
            val icon = if (isFavourite) "e917" else "e916"
            fontIconButton.drawFontIcon(
                icon,
                color = ResourcesCompat.getColor(fontIconButton.context.resources, favColor, null)
            )
        }

        fun bind(channel: BouquetChannelModel) {
            val channelAsset = channel.channelAsset

            isFavourite = viewModel?.favoriteChannels?.contains(channelAsset.id) == true

            val channelLogoImage = itemView.findViewById<ImageView>(R.id.channel_icon)!!
            // The whole row is the click target for favouriting, and the toggle runs in the view's
            // coroutine scope.
            itemView.findViewById<View>(R.id.rootItemLayout)!!.setOnClickListener {
                itemView.viewScope.launch {
                    toggleFavourite(channel)
                }
            }
            updateFavouriteIcon()

            val url = channelAsset.images
                .getImageAndPickQuality(AssetImageType.CHANNEL_LOGO)
                .urlForViewOrNull(itemView)
            channelLogoImage.loadImage(url)

            val channelNameText = itemView.findViewById<TextView>(R.id.asset_label)!!
            channelNameText.setLabel(channel.channelAsset.assetLabel, 4)

            // A positive timestamp in the shared scroll model wins, so a newly bound row opens at
            // the time the other rows already show instead of at the default hour.
            val slotMachineGuideProgramsItemView =
                itemView.findViewById<SlotMachineGuideProgramsItemView>(R.id.slotMachineGuideProgramsItemView)!!
            // Without a scroll position, start at 15:00 of the selected day
            val scrollToTimestamp =
                if (slotMachineGuideScrollModel.timestamp > 0L) slotMachineGuideScrollModel.timestamp else withHour(
                    selectedDate,
                    15
                )
            // Each row's strip receives the same subject and size finder as every other row;
            // viewModel may still be null here.
            slotMachineGuideProgramsItemView.bind(
                channel,
                selectedDate,
                scrollTimestampSubject,
                scrollToTimestamp,
                viewModel,
                assetsItemSizeFinder
            )
        }

        fun sendFavouriteTracking() {
            // Building the showcase needs an Activity; in any other context no tip is shown.
            if (itemView.context !is Activity) return

            val showcase = Showcase.create(itemView.context as Activity)
            val favouriteButton = itemView.findViewById<FontImageView>(R.id.favourite_button)!!
            TipShowcaseHelper
                .addTipToShowcase(
                    "TVGUIDE_FAV",
                    translator,
                    flavorConstants,
                    favouriteButton,
                    showcase
                )
            // The TVGUIDE_FAV tip points at the favourite button and only appears once start is
            // called.
            showcase.start()
        }

        fun clearProgramsItem() {
            val slotMachineGuideProgramsItemView =
                itemView.findViewById<SlotMachineGuideProgramsItemView>(R.id.slotMachineGuideProgramsItemView)!!
            slotMachineGuideProgramsItemView.disposeScrollSubscription()
        }
    }
}
