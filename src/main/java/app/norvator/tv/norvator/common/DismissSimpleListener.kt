/*
 * Stateless click handler that dismisses the dialog, whichever button was pressed.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface

object DismissSimpleListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
