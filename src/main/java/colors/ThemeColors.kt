package colors

import android.content.Context
import androidx.core.content.ContextCompat
import nl.wellaria.vlaanderen.R

/**
 * colorPrimary for an active state, the title color otherwise.
 */
fun Context.getThemeColor(isActive: Boolean): Int =
    ContextCompat.getColor(this, if (isActive) R.color.colorPrimary else R.color.titleColor)

/** colorPrimary for an active state, [inactiveColor] otherwise. */
fun Context.getStateColor(isActive: Boolean, inactiveColor: Int): Int =
    if (isActive) ContextCompat.getColor(this, R.color.colorPrimary) else inactiveColor
