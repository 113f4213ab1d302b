/*
 * Receives PlayerGestureHandler's results: pinch zoom, swipes, ten-second skips and control
 * visibility changes, which default to animated and not forced.
 */
package app.player

interface PlayerControlsCallback {
    fun onZoomOut()

    fun onZoomIn()

    fun onSwipe(direction: PlayerGestureHandler.SwipeDirection)

    fun changeControlsVisibility(
        forceHide: Boolean = false,
        withAnimation: Boolean = true
    )

    fun on10SecForward(withAnimation: Boolean = true)

    fun on10SecBackward(withAnimation: Boolean = true)
}
