/*
 * Click handler that runs an optional action, skipped when null, then closes the dialog.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface

internal class NullableRunnableDismissListener(
    private val runnable: Runnable?
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        runnable?.run()
        dialog.dismiss()
    }
}
