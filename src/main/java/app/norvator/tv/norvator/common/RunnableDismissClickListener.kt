/*
 * Click handler that runs an optional action if present, then dismisses the dialog whatever the
 * button.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface

internal class RunnableDismissClickListener(
    private val runnable: Runnable?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        runnable?.run()
        dialog.dismiss()
    }
}
