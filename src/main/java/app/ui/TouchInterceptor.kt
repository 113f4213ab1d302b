package app.ui

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Stops a running fling when the list is touched, so the touch reaches the item under the finger
 * instead of only halting the scroll.
 */
class TouchInterceptor : RecyclerView.SimpleOnItemTouchListener() {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN && rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            rv.stopScroll()
        }
        return false
    }
}
