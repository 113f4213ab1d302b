package app.norvator.tv.norvator.player.ui.controls

import ab.a_2
import app.player4.PlayerListener

internal class ScrubListenerAdapter(
    private val controlsActionsListener: PlayerListener,
    private val view: PlayerControlsView,
) : a_2.b_2 {
    /**
     * This sets play-when-ready back to true and sends the bar's progress as the new position.
     */
    override fun c(previewBar: a_2) {
        controlsActionsListener.onPlayWhenReadyChanged(true)
        controlsActionsListener.onProgressChanged(previewBar.progress)
    }

    override fun b(previewBar: a_2) {
        controlsActionsListener.onPlayWhenReadyChanged(false)
    }

    /**
     * This only refreshes the duration text; no seek is issued here.
     */
    override fun a(
        previewBar: a_2,
        progress: Int,
        fromUser: Boolean,
    ) {
        with(view) {
            onScrubProgress(progress)
        }
    }
}
