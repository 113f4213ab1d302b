package app.ui

import android.content.Context

/** Sizes taken from the screen. */
object ScreenUtils {
    /** The width of the screen in pixels. */
    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /** The width of a poster shown across the screen, in pixels. */
    fun posterWidth(context: Context): Int = screenWidth(context)
}
