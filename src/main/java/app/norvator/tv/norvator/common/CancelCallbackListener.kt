/*
 * Runs the supplied callback each time the dialog it is attached to is cancelled.
 */
package app.norvator.tv.norvator.common

import android.app.Activity
import android.content.DialogInterface

class CancelCallbackListener(
        activity: Activity,
        private val callback: () -> Unit
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        callback()
    }
}
