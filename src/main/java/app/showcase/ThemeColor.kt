package app.showcase

import android.content.Context
import android.content.res.TypedArray

/**
 * Gets an ARGB integer for a theme attribute.
 *
 * @param[attr] Theme attribute resource, e.g. `android.R.attr.colorPrimaryDark`
 * @param[defValue] Default value to be returned if the attribute isn't defined
 */
fun Context.getColorFromAttr(attr: Int, defValue: Int = 0): Int {
    val array = obtainAttrArray(attr)
    // Recycled in finally so the TypedArray is released even when getColor throws.
    try {
        return array.getColor(0, defValue)
    } finally {
        array.recycle()
    }
}

/**
 * A single-attribute array, so index 0 reads attr.
 */
private fun Context.obtainAttrArray(attr: Int): TypedArray =
        obtainStyledAttributes(null, intArrayOf(attr))
