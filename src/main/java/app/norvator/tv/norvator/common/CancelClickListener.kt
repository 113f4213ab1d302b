/*
 * Stateless click handler that cancels the dialog, so its cancel listener also fires.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface

object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
