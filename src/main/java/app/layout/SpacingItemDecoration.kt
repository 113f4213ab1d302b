package app.layout

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Puts the same offsets around every item of a list or grid. */
class SpacingItemDecoration(
    private val right: Int = 0,
    private val left: Int = right,
    private val bottom: Int = right,
    private val top: Int = 0,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, top, right, bottom)
    }
}
