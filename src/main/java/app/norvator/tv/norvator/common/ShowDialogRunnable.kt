/*
 * Runnable that shows the held dialog only if the activity is not reported unavailable.
 */
package app.norvator.tv.norvator.common

import android.app.Activity
import android.app.Dialog
import app.norvator.tv.norvator.util.ui.ActivityChecks
import app.norvator.tv.norvator.util.ui.DialogSafety

class ShowDialogRunnable(
        private val activity: Activity,
        private val dialog: Dialog
) : Runnable {
    override fun run() {
        // When the activity is unavailable the run does nothing; otherwise prepareDialog is called
        // before show.
        if (!ActivityChecks.isUnavailable(activity)) {
            DialogSafety.prepareDialog(activity, dialog)
            dialog.show()
        }
    }
}
