/*
 * Runs the runnable if one was given, then dismisses the dialog, whichever button was clicked.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface

class RunnableDismissListener(
        private val runnable: Runnable?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        runnable?.run()
        dialog.dismiss()
    }
}
