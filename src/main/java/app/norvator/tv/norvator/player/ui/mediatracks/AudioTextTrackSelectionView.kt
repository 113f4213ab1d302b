package app.norvator.tv.norvator.player.ui.mediatracks

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.player2.CaptionViewHolder
import app.di.player2.TrackSelectionAdapter
import app.di3.TranslationService
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.playback.exo2.TrackNameFormatter
import app.player.tracks.ShortMediaTrack
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import nl.wellaria.vlaanderen.R

/**
 * The player's audio and subtitle picker: audio tracks, then subtitle tracks with a 'Disabled'
 * row, then a row that opens the system caption settings. A picked row is emitted on
 * [onSelectedFlow] (null for 'Disabled') and the panel closes.
 */
class AudioTextTrackSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), TrackSelectionAdapter.TrackSelectionCallback {

    /** Called when the caption settings row is pressed. */
    fun interface Callback {
        fun onCaptionSettingsClicked()
    }

    @Inject
    lateinit var translator: TranslationService

    private val _onSelectedFlow = MutableSharedFlow<ShortMediaTrack?>(extraBufferCapacity = 1)
    val onSelectedFlow: SharedFlow<ShortMediaTrack?> = _onSelectedFlow

    private val adapter: TrackSelectionAdapter
    private var tracks: List<ShortMediaTrack> = emptyList()
    private var callback: Callback? = null

    init {
        ExApplication.appComponent().inject(this)
        inflate(context, R.layout.audio_text_track_selection, this)
        adapter = TrackSelectionAdapter(
            TrackNameFormatter(resources, false),
            translator.translate("sg.ui.player.audio").orEmpty(),
            translator.translate("sg.ui.player.subtitles").orEmpty(),
            this
        )
        findViewById<RecyclerView>(R.id.track_list)!!.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        findViewById<View>(R.id.track_selection_close)!!.setOnClickListener { visibility = View.GONE }
    }

    fun setTracks(tracks: List<ShortMediaTrack>, callback: Callback) {
        this.tracks = tracks
        this.callback = callback
        adapter.updateMediaTracks(
            tracks,
            CaptionViewHolder.CaptionInfoData(
                translator.translate("sg.ui.player.caption.info").orEmpty(),
                translator.translate("sg.ui.player.caption.settings").orEmpty()
            )
        )
    }

    /** Marks the tracks whose ids are given as the ones playing. */
    fun setActiveTracks(activeTrackIds: List<String>) {
        adapter.applyActiveTracks(tracks.filter { it.id in activeTrackIds })
    }

    /** Closes the panel without changing the tracks. */
    fun resetSelection() {
        visibility = View.GONE
    }

    override fun onTrackSelected(mediaTrack: ShortMediaTrack?, type: ShortMediaTrack.MediaTrackType) {
        _onSelectedFlow.tryEmit(mediaTrack)
        visibility = View.GONE
    }

    override fun onClick() {
        callback?.onCaptionSettingsClicked()
    }
}
