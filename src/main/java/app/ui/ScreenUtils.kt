package app.ui

import android.content.Context

object ScreenUtils {
    /** The width of the screen in pixels. */
    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
