/*
 * Draws a row of bars whose heights rise step by step from left to right, with the leading bars
 * colored as active to show a signal level. onMeasure works out the bar width and the rounded top
 * corners from the measured width, and onDraw reads those values to paint each bar. updateBarCount
 * changes both the level and the bar count and requests a new layout, since the width depends on
 * the number of bars.
 */
package app.norvator.tv.norvator.playback

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import kotlin.math.min

import nl.wellaria.vlaanderen.R

class BarSignalIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleRes: Int = 0
) :
    View(context, attrs, defStyleRes) {
    private var desiredBarWidth: Float = context.resources.getDimensionPixelSize(R.dimen.barSignalIndicatorBarDefWidth).toFloat()
    private val desiredHeight = context.resources.getDimensionPixelSize(R.dimen.barSignalIndicatorDesiredHeight)
    private val spacing = context.resources.getDimensionPixelSize(R.dimen.barSignalIndicatorSpacing)
    private var barCount = 5
    private var barWidth = 0f
    private val jaggedColorPaint = Paint().apply {
        isAntiAlias = true
        color = ContextCompat.getColor(context, R.color.colorPrimary)
    }
    private val inactiveColorPaint = Paint(jaggedColorPaint).apply {
        color = ContextCompat.getColor(context, R.color.playerTextIconsColor)
    }
    private val path = Path()
    private val rect = RectF()
    private val corners = FloatArray(8)
    /**
     * Bars whose index is below this value use the primary color, and the rest use the inactive
     * color.
     */
    var level = 3

    /**
     * With EXACTLY the parent's size is used, with AT_MOST the smaller of the default and the
     * limit, and in all other modes the default, for example AT_MOST 40 with a default of 60 gives
     * 40.
     */
    private fun measureSize(defaultSize: Int, measureSpec: Int): Int {
        var result = defaultSize
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = min(defaultSize, specSize)
        }
        return result
    }

    private fun setBarCount(barCount: Int) {
        this.barCount = barCount
        requestLayout()
    }

    fun updateBarCount(level: Int, bars: Int) {
        // The incoming level is shifted by one, so level 2 highlights bars 0, 1 and 2.
        this.level = level + 1
        setBarCount(bars)
    }

    override fun onDraw(canvas: Canvas) {
        for (i in 0 until barCount) {
            val left = paddingLeft + spacing * i + barWidth * i
            val right = left + barWidth

            // Integer division splits the inner height into equal steps, so 52 px with 5 bars
            // gives 10 px per step, bar 0 is 10 px tall, bar 4 is 50 px tall, and 2 px at the top
            // stay unused.
            val barHeight = (height - paddingTop - paddingBottom) / barCount
            val bottom = (height - paddingBottom).toFloat()
            val top = bottom - barHeight * (i + 1)

            path.reset()
            rect.set(left, top, right, bottom)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                path.addRoundRect(left, top, right, bottom, corners, Path.Direction.CCW)
            } else {
                // Before Lollipop the bar is added with zero radii, so its corners are square.
                path.addRoundRect(rect, 0f, 0f, Path.Direction.CCW)
            }

            canvas.drawPath(path, if (i < level) jaggedColorPaint else inactiveColorPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The desired width assumes desiredBarWidth per bar plus one spacing gap between each pair
        // of neighbouring bars.
        val desiredWidth = paddingLeft + paddingRight + desiredBarWidth * barCount +
                spacing * (barCount - 1)
        val desiredHeight = paddingTop + this.desiredHeight + paddingBottom

        val measuredWidth = measureSize(desiredWidth.toInt(), widthMeasureSpec)
        val measuredHeight = measureSize(desiredHeight, heightMeasureSpec)

        // Example: 100 px wide, no padding, spacing 4, 5 bars gives (100 - 16) / 5 = 16.8 px per
        // bar.
        val contentWidth = measuredWidth - paddingLeft - paddingRight - spacing * (barCount - 1)
        barWidth = contentWidth / barCount.toFloat()
        // Only the first four corner values are set, which are the x and y radii of the top-left
        // and top-right corners, so each bar gets a rounded top and a square bottom.
        with(barWidth / 2) {
            corners[0] = this
            corners[1] = this
            corners[2] = this
            corners[3] = this
        }

        setMeasuredDimension(measuredWidth, measuredHeight)
    }

}
