/*
 * Declares the callbacks a player controls UI uses to report user actions: navigation, playback,
 * seeking, pausing, retrying, restarting, channel and track selection.
 */
package app.player

import app.norvator.tv.norvator.model.tvapi.ShortAsset

interface ControlsListener {
    fun onBack()
    fun onNext()
    fun onHide()
    fun onShow()
    fun onPlayClicked()
    fun onClose()
    fun onRetry()
    fun onInfoClicked()
    fun onSeekTo(position: Int)
    fun onPauseStateChanged(isFromPause: Boolean)
    fun onStartWatchOver(asset: ShortAsset)
    fun onChannelSelected(asset: ShortAsset)

    fun onTrackSelectionClicked()
}
