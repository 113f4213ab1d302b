/*
 * Stateless button handler that dismisses the dialog without firing its cancel listener.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface

object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
