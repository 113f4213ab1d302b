/*
 * Callbacks for play-when-ready changes, progress updates and playback end.
 */
package app.player4

interface PlayerListener {
    fun onPlayWhenReadyChanged(playWhenReady: Boolean)
    fun onProgressChanged(newProgress: Int)
    fun onPlaybackEnded()
}
