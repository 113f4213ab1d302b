/*
 * Snaps a RecyclerView so the settled item lines up with an edge instead of LinearSnapHelper's
 * center. RecyclerView first asks findSnapView which child to settle on, then
 * calculateDistanceToFinalSnap for the x and y scroll that aligns it. Both branch on the
 * normalized gravity and on whether the last item is completely visible. The two OrientationHelper
 * fields are filled lazily and shared by every later call. findSnapView uses the base class for
 * layout managers other than LinearLayoutManager and for other gravities.
 */
package app.showcase

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * offset is an extra pixel margin: it is subtracted for start alignment and added, in full or
 * halved, for end alignment.
 */
class GravitySnapHelper(
    gravity: Int,
    private val offset: Int = 0
) : LinearSnapHelper() {

    private var gravity: Int
    private var verticalHelper: OrientationHelper? = null
    private var horizontalHelper: OrientationHelper? = null

    /**
     * Gravity.LEFT and RIGHT are different constants from START and END, so they are mapped here;
     * later checks compare only against START, END, TOP and BOTTOM.
     */
    init {
        this.gravity = gravity
        if (gravity == Gravity.LEFT) {
            this.gravity = Gravity.START
        } else if (gravity == Gravity.RIGHT) {
            this.gravity = Gravity.END
        }
    }

    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View
    ): IntArray {
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            val horizontalHelper = getHorizontalHelper(layoutManager)
            val linearLayoutManager = layoutManager as? LinearLayoutManager
            // When the last adapter item is completely visible, START switches to end alignment so
            // the list can rest at its end. A non-linear layout manager never counts as this case.
            val isLastItemVisible = (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1)

            if (gravity == Gravity.START && isLastItemVisible) {
                out[0] = calculateEndOffset(targetView, horizontalHelper)
                // Last item: snap far when visible from the end
            } else if (gravity == Gravity.START) {
                out[0] = calculateStartOffset(targetView, horizontalHelper)
            } else {
                // END and every other gravity, including TOP, BOTTOM and CENTER on a horizontal
                // list, align the child's end.
                out[0] = calculateEndOffset(targetView, horizontalHelper)
            }
        } else {
            out[0] = 0
        }

        if (layoutManager.canScrollVertically()) {
            val verticalHelper = getVerticalHelper(layoutManager)
            // Vertically, only TOP aligns starts; all other gravities align ends.
            if (gravity == Gravity.TOP) {
                out[1] = calculateStartOffset(targetView, verticalHelper)
            } else {
                out[1] = calculateEndOffset(targetView, verticalHelper)
            }
        } else {
            out[1] = 0
        }

        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
        val linearLayoutManager = layoutManager as? LinearLayoutManager ?: return super.findSnapView(layoutManager)

        val isLastItemVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.getItemCount() - 1
        return when (gravity) {
            Gravity.TOP -> findFirstSnapView(linearLayoutManager, getVerticalHelper(linearLayoutManager))
            Gravity.BOTTOM -> findLastSnapView(linearLayoutManager, getVerticalHelper(linearLayoutManager))

            // This mirrors calculateDistanceToFinalSnap: once the last item is fully shown, START
            // picks the last candidate, so the chosen view matches the distance computed for it.
            Gravity.START -> if (isLastItemVisible) {
                findLastSnapView(linearLayoutManager, getHorizontalHelper(linearLayoutManager))
            } else {
                findFirstSnapView(linearLayoutManager, getHorizontalHelper(linearLayoutManager))
            }

            Gravity.END -> findLastSnapView(linearLayoutManager, getHorizontalHelper(linearLayoutManager))
            else -> super.findSnapView(layoutManager)
        }
    }

    /**
     * The helper is created on first use and kept for later calls.
     */
    private fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        return verticalHelper ?: OrientationHelper.createVerticalHelper(layoutManager)
            .also { verticalHelper = it }
    }

    private fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        return horizontalHelper ?: OrientationHelper.createHorizontalHelper(layoutManager)
            .also { horizontalHelper = it }
    }

    private fun findFirstSnapView(
        layoutManager: RecyclerView.LayoutManager,
        helper: OrientationHelper
    ): View? {
        val linearLayoutManager = layoutManager as? LinearLayoutManager ?: return super.findSnapView(layoutManager)

        val firstVisibleChildPosition = linearLayoutManager.findFirstVisibleItemPosition()
        if (firstVisibleChildPosition == RecyclerView.NO_POSITION) {
            return null
        }
        var child = linearLayoutManager.findViewByPosition(firstVisibleChildPosition)
        // The first visible item is skipped when less than half of it remains. For example, width
        // 200 with its end at 80 gives 80 < 100, so the next position is used.
        if (helper.getDecoratedEnd(child) < helper.getDecoratedMeasurement(child) / 2 ||
            helper.getDecoratedEnd(child) <= 0
        ) {
            if (linearLayoutManager.findLastCompletelyVisibleItemPosition() ==
                layoutManager.getItemCount() - 1
            ) {
                return findLastSnapView(layoutManager, helper)
            }
            child = linearLayoutManager.findViewByPosition(firstVisibleChildPosition + 1)
        }
        return child
    }

    private fun findLastSnapView(
        layoutManager: RecyclerView.LayoutManager,
        helper: OrientationHelper
    ): View? {
        if (layoutManager is LinearLayoutManager) {

            val lastVisibleChildPosition = layoutManager.findLastVisibleItemPosition()
            if (lastVisibleChildPosition == RecyclerView.NO_POSITION) {
                return null
            }
            var child = layoutManager.findViewByPosition(lastVisibleChildPosition)
            // The last visible item qualifies only if at least half of it lies inside the total
            // space. For example, total 1000, start 920 and width 200 give 1020 > 1000, so it is
            // rejected.
            if (helper.getDecoratedStart(child) +
                helper.getDecoratedMeasurement(child) / 2 > helper.getTotalSpace()
            ) {
                // Fall back to the previous item unless the first item is fully visible
                if (layoutManager.findFirstCompletelyVisibleItemPosition() !=
                    0
                ) {
                    child = layoutManager.findViewByPosition(lastVisibleChildPosition - 1)
                } else {
                    // A null snap view means no snap scroll happens.
                    child = null
                }
            }
            return child
        } else {
            return super.findSnapView(layoutManager)
        }
    }

    private fun calculateEndOffset(targetView: View, helper: OrientationHelper): Int {
        val childEnd = helper.getDecoratedEnd(targetView)
        val layoutEnd = helper.end
        // helper.end is 0 before the layout has a size, so no distance is produced.
        if (layoutEnd == 0) {
            return 0
        }
        // The condition reduces to childEnd >= endAfterPadding / 2. With end 1080, endAfterPadding
        // 1040, childEnd 1100 and offset 20, this returns 1100 - 1080 + 10 = 30.
        if (childEnd >= layoutEnd - (layoutEnd - helper.endAfterPadding / 2)) {
            return childEnd - layoutEnd + if (offset > 0) offset / 2 else 0
        } else {
            return childEnd - helper.endAfterPadding + offset
        }
    }

    private fun calculateStartOffset(targetView: View, helper: OrientationHelper): Int {
        val childStart = helper.getDecoratedStart(targetView)
        // Once the child starts at least halfway past the start padding, that padding is
        // subtracted. For example, padding 32 and childStart 100 with offset 0 give 68, while
        // childStart 10 gives 10 - offset.
        return if (childStart >= helper.startAfterPadding / 2) {
            childStart - helper.startAfterPadding - offset
        } else {
            childStart - offset
        }
    }
}
