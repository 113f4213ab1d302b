package app.lifecycle

import android.app.Activity
import android.content.Context

object ActivityFinishChecker {

    /**
     * @see isActivityFinished
     */
    @JvmStatic
    fun isContextFinished(context: Context?): Boolean {
        // A non-Activity context counts as finished only when it is null. For example, a non-null
        // application context returns false.
        return when (context) {
            is Activity -> isActivityFinished(context)
            else -> context == null
        }
    }

    /**
     * Returns true when [activity] is null, finishing or already destroyed.
     */
    @JvmStatic
    fun isActivityFinished(activity: Activity?): Boolean =
        activity == null || activity.isFinishing || activity.isDestroyed
}
