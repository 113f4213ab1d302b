package app.norvator.tv.norvator.tvguide.slotMachineGuide

import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.di.tv.BouquetEpgViewModel

/**
 * A touch on the channel row stops a running fling, so the row stays where the user put a finger
 * down. The gesture itself is left to the list.
 */
internal class SlotMachineGuideTouchListener : RecyclerView.OnItemTouchListener {
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.action == MotionEvent.ACTION_DOWN && rv.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            rv.stopScroll()
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}

/**
 * Keeps the view model's reference line on the middle of the time line view, in the guide's
 * coordinates; when it moves, the guide rebinds its rows so they scroll to the new line.
 */
internal class TimeLineLayoutChangeListener(
    private val viewModel: BouquetEpgViewModel,
    private val guide: SlotMachineGuideView
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val position = top + (bottom - top) / 2
        if (position != viewModel.getReferenceLinePosition()) {
            viewModel.setReferenceLinePosition(position)
            guide.refreshAdapter()
        }
    }
}

/** Adds the layout listener to the time line view while it is attached, and removes it after. */
internal class TimeLineAttachListener(
    private val timeLineView: View,
    private val layoutChangeListener: View.OnLayoutChangeListener
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        timeLineView.addOnLayoutChangeListener(layoutChangeListener)
    }

    override fun onViewDetachedFromWindow(v: View) {
        timeLineView.removeOnLayoutChangeListener(layoutChangeListener)
    }
}

/** A failing scroll stream is reported in the log; the guide keeps its last position. */
internal object ScrollErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) = error.printStackTrace()
}

/** The scroll stream completes when the guide is detached; nothing is left to do then. */
internal object ScrollCompleteHandler : () -> Unit {
    override fun invoke() = Unit
}
