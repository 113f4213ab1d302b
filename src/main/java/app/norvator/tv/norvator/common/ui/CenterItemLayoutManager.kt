package app.norvator.tv.norvator.common.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A linear layout manager that leaves [centerOffset] pixels free before the first item and after
 * the last one, so that every item, the first and last included, can be scrolled to the middle of
 * the list.
 */
class CenterItemLayoutManager(context: Context, orientation: Int) :
    LinearLayoutManager(context, orientation, false) {

    var centerOffset: Int = 0
        set(value) {
            field = value
            requestLayout()
        }

    override fun getPaddingTop(): Int =
        if (orientation == VERTICAL) super.getPaddingTop() + centerOffset else super.getPaddingTop()

    override fun getPaddingBottom(): Int =
        if (orientation == VERTICAL) super.getPaddingBottom() + centerOffset else super.getPaddingBottom()

    override fun getPaddingLeft(): Int =
        if (orientation == HORIZONTAL) super.getPaddingLeft() + centerOffset else super.getPaddingLeft()

    override fun getPaddingRight(): Int =
        if (orientation == HORIZONTAL) super.getPaddingRight() + centerOffset else super.getPaddingRight()
}
