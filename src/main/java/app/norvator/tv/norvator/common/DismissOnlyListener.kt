/*
 * Click handler that only dismisses the dialog and does nothing else.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface

object DismissOnlyListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
