/*
 * Passes seek bar scrubbing to the player: playback is held while the user drags, the duration
 * text follows the thumb, and on release playback resumes and the final bar position is sent as
 * the new progress.
 */
package app.norvator.tv.norvator.player.ui.controls

import com.github.rubensousa.previewseekbar.PreviewBar
import app.player4.PlayerListener

internal class ScrubListenerAdapter(
    private val controlsActionsListener: PlayerListener,
    private val view: PlayerControlsView,
) : PreviewBar.OnScrubListener {
    override fun onScrubStop(previewBar: PreviewBar) {
        controlsActionsListener.onPlayWhenReadyChanged(true)
        controlsActionsListener.onProgressChanged(previewBar.progress)
    }

    override fun onScrubStart(previewBar: PreviewBar) {
        controlsActionsListener.onPlayWhenReadyChanged(false)
    }

    override fun onScrubMove(
        previewBar: PreviewBar,
        progress: Int,
        fromUser: Boolean,
    ) {
        with(view) {
            onScrubProgress(progress)
        }
    }
}
