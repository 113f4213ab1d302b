/*
 * Turns raw touch events on the player into control actions, sent through PlayerControlsCallback
 * and the cue button callback. touchListener is the entry point. For each event it records which
 * screen half was touched and whether the touch hit the video frame, and restarts the inactivity
 * hide timer. It then feeds a GestureDetector for flings and double taps and a
 * ScaleGestureDetector for pinches. Those listeners share eventIsConsumed and
 * doubleTapBlockCounter with the delayed single-tap check launched on ACTION_UP, so a tap only
 * toggles the controls when no fling or double tap claimed it.
 */
package app.player

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import androidx.lifecycle.MutableLiveData
import util.delayedZero
import app.ui.viewScope
import app.norvator.tv.norvator.player.ui.controls.PlayerControlsView
import app.util.isPhonePortrait
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.launch
import nl.wellaria.vlaanderen.R
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max

class PlayerGestureHandler(
    private val context: Context,
    private val callback: PlayerControlsCallback,
    private val cuButtonCallback: PlayerControlsView.CueButtonCallback,
    private val scope: CoroutineScope
) {

    companion object {

        /**
         * Seconds without a touch before the controls are force-hidden.
         */
        private const val INACTIVITY_TIMEOUT = 5L

        /**
         * Filled from dimension resources in init; as companion fields, every new instance
         * overwrites the values that all instances share.
         */
        private var SWIPE_MIN_X_DISTANCE = 0
        private var SWIPE_MIN_Y_DISTANCE = 0
        private var SWIPE_MAX_OFF_PATH = 0
        private const val SWIPE_THRESHOLD_VELOCITY = 10
        /**
         * How long the single-tap check waits, giving a second tap time to mark the gesture as a
         * double tap first.
         */
        private val DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout()

        /**
         * Scale factors between 0.98 and 1.02 are ignored, so a pinch must change size by more
         * than two percent per onScale call: 1.05 zooms in, 0.95 zooms out.
         */
        private const val SCALE_GESTURE_UPPER_THRESHOLD = 1.02
        private const val SCALE_GESTURE_LOWER_THRESHOLD = 0.98

    }

    init {
        SWIPE_MAX_OFF_PATH = context.resources.getDimensionPixelSize(R.dimen.zapSwipePathOffset)
        SWIPE_MIN_X_DISTANCE = context.resources.getDimensionPixelSize(R.dimen.zapSwipeThreshold)
        // Vertical swipes need half the horizontal distance, e.g. a 120 px threshold gives 60 px.
        SWIPE_MIN_Y_DISTANCE = (SWIPE_MIN_X_DISTANCE / 2)
    }

    enum class PlayerArea {
        INSIDE, OUTSIDE
    }

    enum class ScreenHalf {
        LEFT, RIGHT
    }

    enum class SwipeDirection {
        DOWN, UP, LEFT, RIGHT
    }

    /**
     * Recomputed from each touch event before the detectors run, so their listeners read the
     * position of the current event.
     */
    private var playerArea: PlayerArea? = null
    private var screenHalf: ScreenHalf? = null
    /**
     * Reset on every touch; a recognised fling sets it so the pending single-tap check does not
     * also toggle the controls.
     */
    private var eventIsConsumed = false
    private var inactivityTimerJob: Job? = null
    private var doubleTapTimerJob: Job? = null

    private val onScaleGestureListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            when {
                detector.scaleFactor > SCALE_GESTURE_UPPER_THRESHOLD -> callback.onZoomIn()
                detector.scaleFactor < SCALE_GESTURE_LOWER_THRESHOLD -> callback.onZoomOut()
            }

            return true
        }
    }

    /**
     * Number of upcoming single-tap checks to suppress; a double tap sets it to 2 because both of
     * its taps schedule a check, and each check lowers it by one.
     */
    private val doubleTapBlockCounter = MutableLiveData<Int>()

    private val scaleGestureDetector = ScaleGestureDetector(context, onScaleGestureListener)

    private val gestureDetector = GestureDetector(
        context,
        object : app.player.SwipeGestureListener() {

            // Reports the down as unhandled while a pinch is in progress.
            override fun onDown(e: MotionEvent): Boolean {
                return !scaleGestureDetector.isInProgress
            }

            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // Flings that are part of a pinch are ignored.
                if (scaleGestureDetector.isInProgress) return false
                if (e1 != null && e2 != null) {
                    try {
                        // Upward flings are checked first; any other fling whose vertical travel
                        // exceeds SWIPE_MAX_OFF_PATH is rejected, so no DOWN swipe is reported
                        // here.
                        if ((e1.y - e2.y) > SWIPE_MIN_Y_DISTANCE && (Math.abs(velocityY)) > SWIPE_THRESHOLD_VELOCITY) {
                            callback.onSwipe(SwipeDirection.UP)
                            eventIsConsumed = true
                            return true
                        } else if (abs(e1.y - e2.y) > SWIPE_MAX_OFF_PATH) {
                            return false
                        }

                        // A finger moving leftwards reports RIGHT and one moving rightwards
                        // reports LEFT; both need the horizontal distance and a horizontal speed
                        // above 10 pixels per second.
                        if ((e1.x - e2.x) > SWIPE_MIN_X_DISTANCE && (Math.abs(velocityX)) > SWIPE_THRESHOLD_VELOCITY) {
                            callback.onSwipe(SwipeDirection.RIGHT)
                            eventIsConsumed = true
                            return true
                        } else if ((e2.x - e1.x) > SWIPE_MIN_X_DISTANCE && (Math.abs(velocityX)) > SWIPE_THRESHOLD_VELOCITY) {
                            callback.onSwipe(SwipeDirection.LEFT)
                            eventIsConsumed = true
                            return true
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                return false
            }

            // Seeks by the touched half: the right half skips forwards, the left half backwards.
            // On a phone in portrait, double taps outside the video frame do not seek but still
            // block the single-tap toggle.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                playerArea?.let { area ->
                    if (context.isPhonePortrait() && area == PlayerArea.OUTSIDE) return@let

                    when (screenHalf) {
                        ScreenHalf.RIGHT -> {
                            callback.on10SecForward()
                        }
                        ScreenHalf.LEFT -> {
                            callback.on10SecBackward()
                        }
                        else -> {}
                    }
                }

                // Example: the first tap's check finds 2 and leaves 1, then the second tap's check
                // finds 1 and leaves 0, so neither tap toggles the controls.
                doubleTapBlockCounter.value = 2

                return true
            }
        }
    )

    val touchListener = object : View.OnTouchListener {
        // Highest pointer count seen since the last ACTION_UP, so a two-finger pinch ends without
        // counting as a tap.
        var fingersRegistered: Int = 0

        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // For every non-null event the listener returns true, so the view keeps delivering the
            // rest of the gesture.
            if (v == null || event == null) return false

            eventIsConsumed = false
            restartInactivityTimer()
            screenHalf = resolveScreenHalf(v, event)
            playerArea = resolvePlayerArea(event)

            // The gesture detector runs before the up handling below, so a fling has already set
            // eventIsConsumed when the tap check is scheduled.
            gestureDetector.onTouchEvent(event)
            forwardToScaleDetector(event)

            when (event.actionMasked) {
                MotionEvent.ACTION_UP -> {
                    // A single-finger tap toggles the controls once the double-tap timeout passes without a double tap
                    if (fingersRegistered < 2) {
                        // Runs in the view's scope rather than the handler's scope, and reads
                        // doubleTapBlockCounter and eventIsConsumed only after the timeout.
                        doubleTapTimerJob = v.viewScope.launch {
                            delayedZero(DOUBLE_TAP_TIMEOUT.toLong(), TimeUnit.MILLISECONDS).cancellable().collect {
                                var doubleTapCounter = doubleTapBlockCounter.value ?: 0
                                val isDoubleTap = doubleTapCounter != 0

                                @Suppress("LiftReturnOrAssignment")
                                if (!isDoubleTap && !eventIsConsumed) {
                                    // A visible cue button is dismissed instead of toggling the
                                    // controls.
                                    if (cuButtonCallback.isCueButtonVisible()) {
                                        cuButtonCallback.onCueDismissed()
                                    } else {
                                        callback.changeControlsVisibility()
                                    }
                                }

                                // Every check lowers the counter, floored at zero, whether or not
                                // it was suppressed.
                                doubleTapCounter -= 1
                                doubleTapBlockCounter.value = max(0, doubleTapCounter)
                            }
                        }
                    }

                    // Reset so the next gesture counts pointers from zero.
                    fingersRegistered = 0
                }
                else -> {
                    // ACTION_POINTER_UP and moves also land here, so the count only grows until
                    // the final up.
                    fingersRegistered = max(fingersRegistered, event.pointerCount)
                }
            }

            return true
        }

    }

    /**
     * Compares the raw screen position of the touch with the visible on-screen rectangle of the
     * video frame; if the activity has no such view, the touch counts as INSIDE.
     */
    private fun resolvePlayerArea(event: MotionEvent): PlayerArea {
        val playerView = (context as Activity).findViewById<AspectRatioFrameLayout>(R.id.exo_content_frame)
        playerView?.let { view ->
            val frameRect = Rect()
            view.getGlobalVisibleRect(frameRect)

            val x = event.rawX.toInt()
            val y = event.rawY.toInt()

            return if (frameRect.contains(x, y)) {
                PlayerArea.INSIDE
            } else {
                PlayerArea.OUTSIDE
            }
        }
        return PlayerArea.INSIDE
    }

    /**
     * Uses the x position relative to the touched view: on a 1080 px wide view, x 539 is LEFT and
     * x 540 is RIGHT.
     */
    private fun resolveScreenHalf(v: View, event: MotionEvent) = if (event.x < v.width / 2) {
        ScreenHalf.LEFT
    } else {
        ScreenHalf.RIGHT
    }

    private fun forwardToScaleDetector(event: MotionEvent) {
        scaleGestureDetector.onTouchEvent(event)
    }

    /**
     * Stops a pending hide without scheduling a new one; the next touch or restart schedules it
     * again.
     */
    fun cancelInactivityTimer() {
        inactivityTimerJob?.cancel()
    }

    /**
     * Cancels any pending hide first, so only one timer runs and the timeout counts from the
     * latest call. When the flow from delayedZero emits, the controls are hidden with forceHide.
     */
    fun restartInactivityTimer() {
        inactivityTimerJob?.cancel()

        inactivityTimerJob = scope.launch {
            delayedZero(INACTIVITY_TIMEOUT, TimeUnit.SECONDS).cancellable().collect {
                callback.changeControlsVisibility(forceHide = true)
            }
        }
    }
}
