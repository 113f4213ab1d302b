/*
 * Draws one icon-font character as a Drawable; the builder collects the code, colours, size,
 * offset and typeface, and build() passes them to the private constructor. The character is drawn
 * centred in the bounds. When the drawable is stateful, onStateChange switches to the checked code
 * under state_checked and picks the colour for the state, scaled by the alpha last given to
 * setAlpha.
 */
package app.showcase

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable

/** Draws one icon-font glyph (hex code); with a [checkedCode] the glyph follows state_checked. */
class FontDrawable private constructor(
    private val code: String,
    private val checkedCode: String?,
    private val colors: ColorStateList,
    private val size: Int,
    private val offset: Int,
    typeface: Typeface,
) : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.typeface = typeface
        textAlign = Paint.Align.CENTER
        textSize = size.toFloat()
        color = colors.defaultColor
    }
    private var glyph = glyphOf(code)
    private var glyphAlpha = 255

    /**
     * Parses the hex as base 16 into a code point, so "e900" becomes U+E900; toChars yields a
     * surrogate pair above U+FFFF, and a non-hex string throws NumberFormatException.
     */
    private fun glyphOf(hex: String) = String(Character.toChars(hex.toInt(16)))

    override fun draw(canvas: Canvas) {
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyph is centred vertically; offset then shifts it down by that
        // many pixels.
        val y = bounds.exactCenterY() - (paint.descent() + paint.ascent()) / 2 + offset
        canvas.drawText(glyph, bounds.exactCenterX(), y, paint)
    }

    override fun isStateful() = checkedCode != null || colors.isStateful

    override fun onStateChange(state: IntArray): Boolean {
        val checked = checkedCode != null && android.R.attr.state_checked in state
        glyph = glyphOf(if (checked) checkedCode!! else code)
        paint.color = colors.getColorForState(state, colors.defaultColor)
        // Setting the colour also resets the paint's alpha to the colour's own, so the setAlpha
        // value is multiplied back in: colour alpha 255 with glyphAlpha 128 gives 128.
        paint.alpha = paint.alpha * glyphAlpha / 255
        invalidateSelf()
        // Returns true even when nothing changed, so every state change redraws.
        return true
    }

    override fun getIntrinsicWidth() = size

    override fun getIntrinsicHeight() = size

    override fun setAlpha(alpha: Int) {
        glyphAlpha = alpha
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    class FontDrawableBuilder(
        private val context: Context,
        private val code: String,
        private val checkedCode: String? = null,
    ) {
        @set:JvmName("assignColor")
        var color: Int = 0xFF000000.toInt()
        var intrinsicSize: Int = (24 * context.resources.displayMetrics.density).toInt()
        private var colorStateList: ColorStateList? = null
        private var offset = 0
        private var font: String? = null

        fun setColor(color: Int) {
            this.color = color
        }

        /** Size in pixels. */
        fun setSize(size: Int) {
            intrinsicSize = size
        }

        fun setOffset(offset: Int) {
            this.offset = offset
        }

        fun colorStateList(colors: ColorStateList?) {
            colorStateList = colors
        }

        /** The typeface family to draw with; null keeps the default one. */
        fun setFont(font: String?) {
            this.font = font
        }

        /** Colours per state; null keeps the single colour. */
        fun setTint(tint: ColorStateList?) {
            // A null tint is ignored, so it never clears a list set through colorStateList.
            if (tint != null) colorStateList = tint
        }

        fun build() = FontDrawable(
            code,
            checkedCode,
            colorStateList ?: ColorStateList.valueOf(color),
            intrinsicSize,
            offset,
            font?.let { Typeface.create(it, Typeface.NORMAL) } ?: Typeface.DEFAULT,
        )
    }
}
