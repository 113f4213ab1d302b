/*
 * Tints a drawable with a color state list through DrawableCompat; null clears it.
 */
package app.util

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

fun Drawable.setTint(tint: ColorStateList?) {
    DrawableCompat.setTintList(this, tint)
}
