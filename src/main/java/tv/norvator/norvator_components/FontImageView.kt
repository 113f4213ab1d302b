/*
 * An image view that shows a glyph from an icon font, built by the fontDrawable helper. The
 * initial code, font, size and tint come from XML attributes and are drawn once in the
 * constructor. Later changes go through drawFontIcon or the color setter, which redraws using the
 * stored code and font. iconSize is read only at draw time, so changing it alone does not alter
 * the current drawable.
 */
package tv.norvator.norvator_components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import app.showcase.BaseImageView
import app.showcase.fontDrawable
import nl.wellaria.vlaanderen.R

class FontImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseImageView(context, attrs, defStyleAttr) {

    var iconSize = 0
    /**
     * Read in the shown code only in the constructor, as the starting color, where 0 counts as
     * absent.
     */
    var tint = 0
    private var iconFont: String? = null
    var color: Int = Color.WHITE
        set(value) {
            field = value
            if (iconCode.isNotBlank()) drawFontIcon(iconCode, iconFont, value)
        }

    var iconCode: String = ""
        set(value: String) {
            field = value
        }

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontImageView)
        try {
            iconCode = typedArray.getString(R.styleable.FontImageView_iconCode).orEmpty()
            val fontName = typedArray.getString(R.styleable.FontImageView_iconFont)
            iconFont = fontName
            iconSize = typedArray.getDimensionPixelSize(R.styleable.FontImageView_iconSize, 0)
            tint = typedArray.getColor(R.styleable.FontImageView_colorTint, 0)
            // A tint of 0 means no tint attribute was given
            drawFontIcon(iconCode, fontName, if (tint != 0) tint else null)
        } finally {
            typedArray.recycle()
        }
    }

    @JvmOverloads
    fun drawFontIcon(iconCode: String, font: String? = null, color: Int? = null, tint: ColorStateList? = null) {
        this.iconCode = iconCode
        if (iconCode.isNotBlank()) {
            setImageDrawable(
                context.fontDrawable(iconCode) {
                    setSize(iconSize)
                    setFont(font)
                    color?.let {
                        setColor(it)
                    }
                    setTint(tint)
                }
            )
        }
    }

    @JvmOverloads
    fun setFontIcon(iconCode: String) {
        drawFontIcon(iconCode)
    }
}
