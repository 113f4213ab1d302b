/*
 * Runnable that finishes the held activity each time it runs.
 */
package app.norvator.tv.norvator.common

import android.app.Activity

class FinishActivityRunnable(
        private val activity: Activity
) : Runnable {
    override fun run() {
        activity.finish()
    }
}
