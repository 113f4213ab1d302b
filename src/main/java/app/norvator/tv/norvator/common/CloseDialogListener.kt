/*
 * Click handler that dismisses the dialog without cancelling it, so no cancel listener runs.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface

object CloseDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
