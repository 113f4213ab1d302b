/*
 * Detects a two-finger press held longer than TOUCH_MIN_TIME. Callers pass every MotionEvent to
 * onTouchEvent, which tracks both pointer ids and the time the second finger landed. When a finger
 * lifts, the callback fires if enough time has passed and a primary pointer remains.
 */
package app.ui.input

import android.view.MotionEvent

class LongDoublePressDetector(private val onLongDoublePress: () -> Unit) {
    private var primaryPointerId = MotionEvent.INVALID_POINTER_ID
    private var secondaryPointerId = MotionEvent.INVALID_POINTER_ID

    private var onToucheTime:Long? = null


    private fun handlePointerEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> primaryPointerId = event.getPointerId(0)
            MotionEvent.ACTION_POINTER_DOWN -> {
                secondaryPointerId = event.getPointerId(event.actionIndex)
                onToucheTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_POINTER_UP -> {
                if (event.getPointerId(event.actionIndex) == primaryPointerId) {
                    // If the primary finger lifts first, the secondary takes its id, so the check
                    // below still sees a valid primary.
                    primaryPointerId = secondaryPointerId
                }
                // Example: the second finger lands at 1000 ms and a finger lifts at 2600 ms; 1600
                // > 1500, so the callback fires, while a lift at 2500 does not.
                onToucheTime?.takeIf { System.currentTimeMillis() - it > TOUCH_MIN_TIME && primaryPointerId != MotionEvent.INVALID_POINTER_ID }?.run {
                    onLongDoublePress()
                }
                onToucheTime = null
                secondaryPointerId = MotionEvent.INVALID_POINTER_ID
            }
            MotionEvent.ACTION_UP -> {
                onToucheTime = null
                primaryPointerId = MotionEvent.INVALID_POINTER_ID
            }
        }
    }

    /**
     * Do obsługi akcji dotyku dla dwóch palców.
     *
     * @param event MotionEvent, który ma być przekazany do tego miejsca.
     */
    fun onTouchEvent(event: MotionEvent) {
        handlePointerEvent(event)
    }

    companion object {
        private const val TOUCH_MIN_TIME = 1500L
    }
}
