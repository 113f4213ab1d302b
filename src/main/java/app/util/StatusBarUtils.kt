/*
 * Lays the activity's content out behind a transparent status bar.
 */
package app.util

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

class StatusBarUtils {
    companion object {
        fun hideStatusBar(activity: Activity) {
            val decorView = activity.window.decorView
            val flags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

            // Assigning replaces any earlier visibility flags rather than adding to them.
            decorView.systemUiVisibility = flags

            // The translucent flag must be cleared, or the transparent status bar color is not
            // applied.
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            activity.window.statusBarColor = Color.TRANSPARENT
        }
    }
}
