package util

import android.content.Context
import androidx.core.content.ContextCompat
import nl.wellaria.vlaanderen.R

/** The tint of a toggle icon (bookmark, favourite): the accent colour when on, the plain icon colour when off. */
fun Context.getToggleIconColor(isOn: Boolean): Int =
    ContextCompat.getColor(this, if (isOn) R.color.colorPrimary else R.color.playerTextIconsColor)
