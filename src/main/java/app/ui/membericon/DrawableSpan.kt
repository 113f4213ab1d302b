/*
 * Replaces spanned text with a drawable sized once at construction; getSize reserves exactly its
 * width, and draw paints it within the line.
 */
package app.ui.membericon

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

/** Draws an icon in place of the character it spans, centred on the line. */
class DrawableSpan(private val drawable: Drawable) : ReplacementSpan() {

    init {
        if (drawable.bounds.isEmpty) {
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        }
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int =
        drawable.bounds.width()

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        canvas.save()
        // With top 0, bottom 40 and a 24-pixel icon the y offset is (40 - 24) / 2 = 8; odd gaps
        // round down.
        canvas.translate(x, (top + (bottom - top - drawable.bounds.height()) / 2).toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
