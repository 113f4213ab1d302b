/*
 * Builds icon-font drawables through FontDrawable.FontDrawableBuilder, tints drawables on old and
 * new API levels, and converts dp to whole pixels.
 */
package app.showcase

import android.content.Context
import android.graphics.BlendModeColorFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue

/**
 * The optional block configures the builder before build() runs; with null, the builder is built
 * unchanged.
 */
fun buildFont(
    context: Context,
    fontCode: String,
    block: (FontDrawable.FontDrawableBuilder.() -> Unit)? = null
): FontDrawable {
    return FontDrawable.FontDrawableBuilder(context, fontCode).apply {
        block?.invoke(this)
    }.build()
}

fun Drawable.applyTint(color: Int, mode: TintMode) {
    // BlendModeColorFilter exists only from API 29 (Q), so older releases use the PorterDuff
    // setColorFilter, and TintMode must supply both modes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        colorFilter = BlendModeColorFilter(color, mode.blendMode)
    } else {
        setColorFilter(color, mode.porterDuffMode)
    }
}

/**
 * Extension to quickly convert a DP value to PX pixels
 */
fun Number.dpToPx(context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
        toFloat(),
        context.resources.displayMetrics)
        .toInt()

/** The icon-font glyph [fontCode] as a drawable, set up by [block]. */
fun Context.fontDrawable(fontCode: String, block: (FontDrawable.FontDrawableBuilder.() -> Unit)? = null): FontDrawable =
    buildFont(this, fontCode, block)
