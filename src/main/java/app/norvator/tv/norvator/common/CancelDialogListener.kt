/*
 * Stateless click handler that cancels the clicked dialog, whichever button was pressed.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface

object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
