/*
 * Runs the given action when the dialog is cancelled, ignoring which dialog fired.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface

internal class RunnableCancelListener(
    private val runnable: Runnable
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        runnable.run()
    }
}
