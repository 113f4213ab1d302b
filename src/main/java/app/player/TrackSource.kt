/*
 * Source of language names and media tracks that can select one track, or null.
 */
package app.player

import app.player.tracks.ShortMediaTrack

interface TrackSource {
    val languages: List<String>
    fun selectTrack(track: ShortMediaTrack?)
    val tracks: List<ShortMediaTrack>
}
