/*
 * Runnable that starts StbSelectionActivity from the held activity with an explicit intent that
 * carries no extras.
 */
package app.norvator.tv.norvator.common

import android.app.Activity
import android.content.Intent
import app.norvator.tv.norvator.stb.selection.StbSelectionActivity

class OpenStbSelectionRunnable(private val activity: Activity) : Runnable {
    override fun run() {
        activity.startActivity(Intent(activity, StbSelectionActivity::class.java))
    }
}
