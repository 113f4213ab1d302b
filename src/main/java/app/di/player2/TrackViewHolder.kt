/*
 * Draws one checkable track row, or the Disabled row when the item holds null, and reports taps to
 * a TrackSelectListener. Whether the row is checked comes from the activeTracks of the
 * TrackSelectionAdapter the holder is bound to. The label comes from the track's formatted
 * language code or from a translated fallback.
 */
package app.di.player2

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.player.tracks.ShortMediaTrack
import app.norvator.tv.norvator.playback.exo2.TrackNameFormatter
import app.ui.DataAccessImpl
import app.ui.imageoverlay.inflateLayout
import nl.wellaria.vlaanderen.R
import tv.norvator.norvator_components.CheckableItemView

class TrackViewHolder(parent: ViewGroup, private val trackNameProvider: TrackNameFormatter) : BaseViewHolder<ListItem<ShortMediaTrack>, TrackViewHolder.TrackSelectListener?>(parent.inflateLayout(R.layout.selector_options)) {

    interface TrackSelectListener {
        fun onTrackSelected(mediaTrack: ShortMediaTrack?, type: ShortMediaTrack.MediaTrackType)
    }

    companion object TrackViewHolderCompanion {}

    private val checkableItemView = itemView.findViewById<CheckableItemView>(R.id.selection_type)!!

    private var regularFont: Typeface? = null
    private var boldFont: Typeface? = null

    override fun bind(itemData: ListItem<ShortMediaTrack>, callback: TrackSelectListener?, payloads: List<Bundle>?) {

        val currentTrack = itemData.data

        checkableItemView.setFonts(boldFont, regularFont)
        checkableItemView.setFocusable(true)
        checkableItemView.setChecked(isChecked(currentTrack))

        checkableItemView.setOnClickListener {
            onTrackClicked(callback, currentTrack, it)
        }

        val text = if (currentTrack != null) getTrackName(currentTrack) else DataAccessImpl.getTranslations().translateFormatted("sg.ui.action.disabled")
        checkableItemView.setItemName(text)
    }

    private fun isChecked(item: ShortMediaTrack?): Boolean {
        return when {
            // For subtitle and Disabled rows with no active text track, only the Disabled row is
            // checked. Otherwise a row is checked when an active track has its id. For example,
            // active [audio A] checks audio row A and the Disabled row. With no
            // TrackSelectionAdapter, activeTracks is null and no track row is checked.
            item?.type != ShortMediaTrack.MediaTrackType.AUDIO && activeTracks?.any { it.type == ShortMediaTrack.MediaTrackType.TEXT } != true ->
                item == null
            else ->
                activeTracks?.any { it.id == item?.id } == true
        }
    }

    private val activeTracks get() = ((bindingAdapter as? TrackSelectionAdapter)?.activeTracks)

    private fun getTrackName(mediaTrack: ShortMediaTrack): String {
        return mediaTrack.languageCode?.let {
            // A blank formatted name falls back to the raw code, and a null code uses a translated
            // string.
            trackNameProvider.formatLanguage(it).ifBlank { it }
        } ?: DataAccessImpl.getTranslations().translateFormatted("sg.ui.iso.und")
    }

    private fun onTrackClicked(callback: TrackSelectListener?, track: ShortMediaTrack?, view: View?) {
        // The Disabled row has no track, so its tap is reported with type TEXT.
        callback?.onTrackSelected(track, track?.type ?: ShortMediaTrack.MediaTrackType.TEXT)
    }

}
