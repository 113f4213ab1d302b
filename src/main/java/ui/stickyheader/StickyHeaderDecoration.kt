/*
 * Decides on each draw of a RecyclerView whether a sticky header should show, and reports the
 * decision through HeaderCallback. It finds the adapter item under the area taken by padding,
 * status bar and toolbar, then walks back to the nearest header position. It binds a header view
 * for that position and caches it in currentHeader; the cache is cleared when the adapter data or
 * the parent layout changes. The header is hidden when no header exists at or before that item, or
 * when the item touching the header's bottom edge is itself a header. The decoration draws nothing
 * on the canvas itself.
 */
package ui.stickyheader

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.download.FloatingRelatedRowItem
import app.util.getStatusBarHeight
import app.util.resolveDimenAttr
import com.appsflyer.R

class StickyHeaderDecoration(
    parent: RecyclerView,
    private val callback: HeaderCallback,
) : RecyclerView.ItemDecoration() {

    /**
     * This caches the header holder with its adapter position; null makes the next draw create and
     * bind a new one.
     */
    private var currentHeader: CurrentHeaderData? = null

    init {
        parent.adapter?.registerAdapterDataObserver(
            object : RecyclerView.AdapterDataObserver() {
                // Only a full-change notification clears the cache; item-range notifications are
                // not overridden and leave it in place.
                override fun onChanged() {
                    currentHeader = null
                }
            }
        )
        parent.addOnLayoutChangeListener(
            object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int,
                ) {
                    // Any layout change of the parent clears the cache, since the header was
                    // measured against the old size.
                    currentHeader = null
                }
            }
        )
    }

    /**
     * Measures the [header] view to make sure its size is greater than 0 and will be drawn
     * properly with [Canvas].
     *
     */
    private fun measureAndLayoutHeader(parent: ViewGroup, header: View, topOffest: Int) {
        // Example: a parent width of 1080 with paddings of 16 and 16 gives a MATCH_PARENT header
        // an exact width of 1048. The height is unspecified, so a WRAP_CONTENT header takes its
        // natural height.
        val widthSpec = MeasureSpec.makeMeasureSpec(parent.width, MeasureSpec.EXACTLY)
        val heightSpec =
            MeasureSpec.makeMeasureSpec(parent.height, MeasureSpec.UNSPECIFIED)
        val childWidth = ViewGroup.getChildMeasureSpec(
            widthSpec,
            parent.paddingLeft + parent.paddingRight,
            header.layoutParams?.width ?: header.width
        )
        val childHeight = ViewGroup.getChildMeasureSpec(
            heightSpec,
            topOffest + parent.paddingBottom,
            header.layoutParams?.height ?: header.height
        )

        header.measure(childWidth, childHeight)
        // The header is laid out at the origin, so header.bottom equals its measured height, and
        // onDrawOver relies on this.
        header.layout(0, 0, header.measuredWidth, header.measuredHeight)
    }

    /**
     * Returns child view containing given point.
     */
    private fun findChildContainingPoint(parent: RecyclerView, contactPoint: Int): View? {
        for (i in 0 until parent.childCount) {
            val currentView = parent.getChildAt(i)
            val childBounds = Rect()
            parent.getDecoratedBoundsWithMargins(currentView, childBounds)
            // Bounds include margins and decoration insets, with the top inclusive and the bottom
            // exclusive. For bounds 100 to 200, the point 200 belongs to the next child.
            if (childBounds.bottom > contactPoint) {
                if (childBounds.top <= contactPoint) {
                    // This child overlaps the contactPoint
                    return currentView
                }
            }
        }
        return null
    }

    /**
     * Returns adapter position of the header, starting with the [startPosition] and  proceeding
     * backwards until position 0 is reached, or -1 if there is none
     */
    private fun findHeaderPositionAtOrBefore(startPosition: Int): Int {
        // Example: a start of 5 with a header at 2 checks 5, 4, 3 and 2 and returns 2; if none of
        // 5 down to 0 is a header, the result is -1.
        var position = startPosition
        while (!callback.isHeaderPosition(position)) {
            position--
            if (position < 0) {
                position = -1
                break
            }
        }
        return position
    }

    /**
     * Creates new ViewHolder and initializes it with header data for current position.
     */
    private fun getOrCreateHeaderView(
        itemPosition: Int,
        parent: RecyclerView,
        topPadding: Int
    ): View? {
        val adapter = parent.adapter ?: return null
        val headerPosition = findHeaderPositionAtOrBefore(itemPosition)
        if (headerPosition == -1) {
            return null
        }
        val headerType = adapter.getItemViewType(headerPosition)
        val currentHeader = currentHeader
        if (currentHeader != null && currentHeader.headerPosition == headerPosition && canReuseHeader(
                headerType
            )
        ) {
            return currentHeader.headerHolder.itemView
        }
        // The holder is always created with view type 24, not the headerType read above, and is
        // then bound with the header position's data.
        val headerHolder = adapter.createViewHolder(parent, 24)
        @Suppress("UNCHECKED_CAST")
        (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(headerHolder, headerPosition)
        val header = headerHolder.itemView
        measureAndLayoutHeader(parent, header, topOffest = topPadding)
        // This replaces the cache, so later draws for the same header position may reuse this
        // holder.
        this.currentHeader = CurrentHeaderData(headerPosition, headerHolder, topPadding)
        return headerHolder.itemView
    }

    /**
     * Extra condition for any data what will link to header item.
     */
    private fun canReuseHeader(headerType: Int): Boolean {
        // Reuse happens only when the cached holder is a FloatingRelatedRowItem and the header's
        // view type is 12 or 24; otherwise a new holder is created and bound on every draw.
        return if (currentHeader?.headerHolder is FloatingRelatedRowItem) {
            when (headerType) {
                12 -> true
                24 -> true
                else -> false
            }
        } else {
            false
        }
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(canvas, parent, state)

        // Header is always on the top with its height
        val context = parent.context
        // Example: a paddingTop of 0, a status bar of 24 and a toolbar of 56 put the probe line at
        // 80; an unresolved toolbar attribute counts as 0.
        var topOffset = parent.paddingTop + context.getStatusBarHeight()
        val toolbarHeight = context.resolveDimenAttr(R.attr.actionBarSize) ?: 0
        topOffset += toolbarHeight

        val topChild = parent.findChildViewUnder(
            parent.paddingLeft.toFloat(),
            topOffset.toFloat()
        ) // Gets top item under header area
        if (topChild == null) {
            callback.setHeaderVisible(false)
            return
        }
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        // -1 means the child has no adapter position at present, so no header can be chosen.
        if (topChildPosition == -1) {
            callback.setHeaderVisible(false)
            return
        }

        val currentHeader = getOrCreateHeaderView(topChildPosition, parent, topOffset)

        if (currentHeader == null) {
            callback.setHeaderVisible(false)
            return
        }

        // The contact point is the header's height plus topOffset, which is the line where the
        // header's bottom edge sits on screen.
        val childInContact =
            findChildContainingPoint(parent, currentHeader.bottom + topOffset)
                ?: run {
                    callback.setHeaderVisible(false)
                    return
                }
        val childPos = parent.getChildAdapterPosition(childInContact)
        // This returns without calling setHeaderVisible, so the previous visibility stays.
        if (childPos == -1) {
            return
        }
        // A header touching the sticky header's bottom edge hides the sticky one.
        if (callback.isHeaderPosition(childPos)) {
            callback.setHeaderVisible(false)
            return
        }
        callback.setHeaderVisible(true)
    }

    data class CurrentHeaderData(
        val headerPosition: Int,
        val headerHolder: RecyclerView.ViewHolder,
        val topPadding: Int,
    )

    /**
     * Supplies the header positions and receives the show or hide decision from onDrawOver.
     */
    interface HeaderCallback {

        /**
         * isVisible has actual state to easily hide or show header view
         */
        fun setHeaderVisible(isVisible: Boolean)

        /**
         * Is exact adapter item position identifies as header position
         */
        fun isHeaderPosition(itemPosition: Int): Boolean
    }
}
