/*
 * Wraps a TrackSelectionManager and exposes its DefaultTrackSelector, fetched again through
 * getTrackSelector() on every read.
 */
package app.norvator.tv.norvator.playback.exo2

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import app.player.tracks.TrackSelectionManager

class TrackSelectionHolder(
    val trackSelectionController: TrackSelectionManager
) {
    val trackSelector: DefaultTrackSelector get() = trackSelectionController.getTrackSelector()

}
