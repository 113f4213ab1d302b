/*
 * Draws a row of rounded vertical bars of rising height, painting the first signalLevel bars with
 * one paint and the rest with another. The private constructor leaves the fields at their initial
 * values; the nested Builder sets bar count, level, colors and dimensions from resources, then
 * derives the total width and the bounds. draw only reads these fields, and alpha or color-filter
 * changes go to both paints.
 */
package app.player4

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import nl.wellaria.vlaanderen.R

class SignalBarDrawable private constructor() : Drawable() {

    private var barWidth: Int = 0
    private var barHeight: Int = 0

    private var defaultHeight: Int = 0

    private var barCount: Int = 5
    private var signalLevel: Int = 3

    private val barRect = RectF()
    private val barPath = Path()
    private val radii = FloatArray(8)

    private var singleBarWidth: Float = 0.toFloat()
    private var barSpacing: Int = 0

    private var activePaint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
    }

    private var inactivePaint = Paint(activePaint).apply {
        color = Color.GRAY
    }

    /**
     * With barHeight 20 and barCount 5 the step is 20 / 5 = 4, so bar 0 spans from top 16 to 20
     * and bar 4 reaches top 0. Integer division means a height not divisible by the count leaves
     * the tallest bar short of the top, and a count larger than the height makes the step 0,
     * giving zero-height bars.
     */
    override fun draw(canvas: Canvas) {

        for (i in 0..<barCount) {
            // Bars are laid out from x = 0, each shifted right by i bar widths plus i gaps.
            val left = i * barSpacing + i * singleBarWidth
            val right = left + singleBarWidth

            // Each bar is one step taller than the previous one
            val top = (barHeight - (barHeight / barCount) * (i + 1)).toFloat()

            barPath.run {
                reset()
                barRect.set(left, top, right, barHeight.toFloat())
                addRoundRect(left, top, right, barHeight.toFloat(), radii, Path.Direction.CCW)
            }

            // Bars whose index is below signalLevel are active, so a level of 3 lights bars 0 to
            // 2; a level of 0 or less lights none, and one at or above barCount lights all.
            val paint = if (i < signalLevel) {
                activePaint
            } else {
                inactivePaint
            }

            canvas.drawPath(barPath, paint)

        }

    }

    override fun getIntrinsicHeight(): Int {
        return barHeight
    }

    override fun getIntrinsicWidth(): Int {
        return barWidth
    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    override fun setAlpha(alpha: Int) {
        activePaint.alpha = alpha
        inactivePaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        activePaint.colorFilter = colorFilter
        inactivePaint.colorFilter = colorFilter
    }

    internal class Builder(private val context: Context, private val signal: Int, private val size: Int) {

        fun build(): SignalBarDrawable {
            val builder = SignalBarDrawable()
            builder.barCount = size
            builder.signalLevel = signal

            builder.activePaint = Paint().apply {
                isAntiAlias = true
                color = ContextCompat.getColor(context, R.color.titleColor)
            }

            builder.inactivePaint = Paint(builder.activePaint).apply {
                color = ContextCompat.getColor(context, R.color.secondaryText)
            }

            builder.singleBarWidth = context.resources.getDimensionPixelSize(R.dimen.barSignalIndicatorBarDefWidth).toFloat()
            builder.barSpacing = context.resources.getDimensionPixelSize(R.dimen.barSignalIndicatorSpacing)

            builder.defaultHeight = context.resources.getDimensionPixelSize(R.dimen.barSignalIndicatorDesiredHeight)

            // Total width is count bars plus count minus one gaps; for example, 5 bars of 4 px
            // with 2 px spacing give 5 * 4 + 2 * 4 = 28.
            builder.barWidth = (builder.barCount * builder.singleBarWidth + builder.barSpacing * (builder.barCount - 1)).toInt()
            builder.barHeight = builder.defaultHeight

            // Corner radius of half the bar width gives fully rounded bar ends
            val side = builder.singleBarWidth / 2
            for (i in builder.radii.indices) {
                builder.radii[i] = side
            }

            // Bounds are set here so the drawable already has a size when it is returned; draw
            // still positions bars from the origin using its own fields, not the bounds.
            builder.bounds.set(0, 0, builder.barWidth, builder.barHeight)

            return builder
        }
    }

    companion object
}
