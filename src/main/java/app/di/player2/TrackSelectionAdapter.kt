/*
 * Builds and shows a flat list for picking audio and subtitle tracks: an audio heading with its
 * tracks, a subtitle heading with a Disabled row and its tracks, and an optional caption info row.
 * updateMediaTracks stores the tracks and caption data, and applyActiveTracks rebuilds the rows
 * and diffs them against the ones on screen. The active track list is kept here, and each
 * TrackViewHolder reads it to draw its check mark.
 */
package app.di.player2

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.adapter.item.BaseViewHolder
import app.adapter.item.ListItem
import app.player.tracks.ShortMediaTrack
import app.norvator.tv.norvator.playback.exo2.TrackNameFormatter

class TrackSelectionAdapter(private var trackNameProvider: TrackNameFormatter, private val audioTitle: String, private val subtitleTile: String, private val callback: TrackSelectionCallback) :
    RecyclerView.Adapter<BaseViewHolder<*, *>>() {

        /**
         * One object handles both track clicks and the caption button, so a single callback can be
         * handed to every holder.
         */
        interface TrackSelectionCallback : TrackViewHolder.TrackSelectListener, CaptionViewHolder.CaptionClickListener

    private companion object {
        /**
         * These values are stored in each ListItem.viewType and turned back into holders in
         * onCreateViewHolder.
         */
        const val TYPE_TITLE = 1
        const val TYPE_TRACK = 2
        const val TYPE_CAPTION_INFO = 3
    }

    private var mediaTracks: List<ShortMediaTrack> = ArrayList()
    private var captionData: CaptionViewHolder.CaptionInfoData? = null
    var activeTracks: List<ShortMediaTrack> = emptyList()
    private var items: ArrayList<ListItem<*>> = ArrayList()

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onBindViewHolder(holder: BaseViewHolder<*, *>, position: Int) {
        // Every holder receives its item and the shared callback
        (holder as BaseViewHolder<Any, Any>).bind(items[position], callback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*, *> {
        return when (viewType) {
            TYPE_TITLE -> TitleViewHolder(parent)
            TYPE_TRACK -> TrackViewHolder(parent, trackNameProvider)
            TYPE_CAPTION_INFO -> CaptionViewHolder(parent)
            else -> throw IllegalArgumentException("Received unsupported viewType: $viewType")
        }
    }

    fun updateMediaTracks(newMediaTracks: List<ShortMediaTrack>, captionData: CaptionViewHolder.CaptionInfoData?) {
        mediaTracks = newMediaTracks
        this.captionData = captionData
        // Passing the current active list keeps the selection as it is, so only the set of rows
        // changes.
        applyActiveTracks(activeTracks)
    }

    fun applyActiveTracks(newActiveTracks: List<ShortMediaTrack>) {
        val newItems = ArrayList<ListItem<*>>()

        val audioTracks = mediaTracks.filter { it.type == ShortMediaTrack.MediaTrackType.AUDIO }
        val textTracks = mediaTracks.filter { it.type == ShortMediaTrack.MediaTrackType.TEXT }

        if (audioTracks.isNotEmpty()) {
            newItems.add(ListItem(TYPE_TITLE, audioTitle))
            audioTracks.forEach { newItems.add(ListItem(TYPE_TRACK, it)) }
        }

        if (textTracks.isNotEmpty()) {
            newItems.add(ListItem(TYPE_TITLE, subtitleTile))
            newItems.add(ListItem(TYPE_TRACK, null)) // This is 'Disabled' option for the captions
            textTracks.forEach { newItems.add(ListItem(TYPE_TRACK, it)) }
        }

        captionData?.let { newItems.add(ListItem(TYPE_CAPTION_INFO, it)) }

        // The old active list is read here before it is replaced, because DiffCallback compares
        // selection state before and after.
        val result = DiffUtil.calculateDiff(DiffCallback(items, newItems, activeTracks, newActiveTracks))
        result.dispatchUpdatesTo(this)
        activeTracks = newActiveTracks

        // items is refilled only after the diff, because DiffCallback reads this same list as the
        // old rows.
        items.clear()
        items.addAll(newItems)
    }
}
