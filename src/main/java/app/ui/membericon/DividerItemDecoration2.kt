/*
 * RecyclerView decoration that draws a divider drawable under each child, inset horizontally by
 * the parent's padding and the configured margins, with an optional full-width background band
 * behind it. Setters configure the margins, the background, which view holder classes get dividers
 * and how the first and last items are handled; onDraw reads them on every pass. Drawing happens
 * in onDraw, so dividers sit beneath item content, and no item offsets are added.
 */
package app.ui.membericon

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import nl.wellaria.vlaanderen.R

class DividerItemDecoration2(private val divider: Drawable) : RecyclerView.ItemDecoration() {

    private val backgroundRect = Rect()

    private val backgroundPaint = Paint()

    /**
     * Turned on only by setBackgroundColor; no setter turns it off.
     */
    private var withItemBackground = false

    fun setBackgroundColor(color: Int) {
        backgroundPaint.color = color
        withItemBackground = true
    }

    /**
     * Empty means every holder gets a divider; otherwise only holders whose exact class is listed,
     * so subclasses are not matched. Callers fill it through getAppliedViewHolders, which returns
     * this live list.
     */
    private val appliedViewHolders = arrayListOf<Class<*>>()

    fun getAppliedViewHolders() = appliedViewHolders

    private var margin: Int = 0

    private var leftMargin: Int = 0

    /**
     * When set, the divider treated as last moves one item earlier and position 0 gets no divider.
     */
    private var withoutOneBeforeLastAndAfterFirst = false

    private var drawLastItemDivider = false

    fun setDrawLastItemDivider(drawLastItemDivider: Boolean) {
        this.drawLastItemDivider = drawLastItemDivider
    }

    /**
     * @param leftMargin in px
     */
    fun setLeftMargin(leftMargin: Int) {
        this.leftMargin = leftMargin
    }

    fun setMargin(margin: Int) {
        this.margin = margin
    }

    fun setWithoutOneBeforeLastAndAfterFirst(withoutOneBeforeLastAndAfterFirst: Boolean) {
        this.withoutOneBeforeLastAndAfterFirst = withoutOneBeforeLastAndAfterFirst
    }

    /**
     * Creates the decoration with the default horizontal divider drawable.
     *
     * @param context Current context, it will be used to access resources.
     */
    constructor(context: Context) : this(
        ContextCompat.getDrawable(context, R.drawable.divider_horizontal) ?: throw IllegalStateException()
    )

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Example: paddingLeft 16, leftMargin 8 and margin 4 give a start of 28; with width 400
        // and paddingRight 16 the end is 400 - 20 = 380.
        val paddingStart = parent.paddingLeft + leftMargin + margin
        val paddingEnd = parent.paddingRight + margin
        val availableWidth = parent.width

        val dividerStart = paddingStart
        val dividerEnd = availableWidth - paddingEnd

        for (index in 0 until parent.childCount) {
            val view: View = parent.getChildAt(index)
            val params = view.layoutParams as RecyclerView.LayoutParams
            // Adds translationY so the divider follows items while they animate.
            val dividerTop = view.bottom + params.bottomMargin + view.translationY.toInt()
            val dividerBottom = dividerTop + (divider.intrinsicHeight)
            val holder: RecyclerView.ViewHolder = parent.getChildViewHolder(view)
            val position = holder.bindingAdapterPosition
            val itemsCount = holder.bindingAdapter?.itemCount ?: 0
            // With 10 items the last is position 9, or 8 when the flag is set. Without an adapter
            // itemCount is 0, so the target is -1, which equals the position of a holder that is
            // not bound.
            val isLastElement = (position == (itemsCount - if (withoutOneBeforeLastAndAfterFirst) 2 else 1))
            val isFirst = holder.bindingAdapterPosition == 0 && withoutOneBeforeLastAndAfterFirst

            if (appliedViewHolders.isEmpty() || appliedViewHolders.contains(holder.javaClass)) {
                // This return ends the whole pass, so children after it in child order get no
                // divider either.
                if (isLastElement && !drawLastItemDivider) return

                if (!isFirst) {
                    if (withItemBackground) {
                        // The band spans the full parent width, ignoring padding and margins.
                        backgroundRect.set(0, dividerTop, parent.width, dividerBottom)
                        canvas.drawRect(backgroundRect, backgroundPaint)
                    }

                    divider.setBounds(dividerStart, dividerTop, dividerEnd, dividerBottom)
                    divider.draw(canvas)
                }
            }
        }
    }
}
