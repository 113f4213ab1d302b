/*
 * Runs the optional runnable, which is skipped when null, then dismisses the dialog on any button
 * click.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface

class NullableRunnableClickListener(
        private val runnable: Runnable?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        runnable?.run()
        dialog.dismiss()
    }
}
