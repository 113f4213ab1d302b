/*
 * Stateless button handler whose only effect is to cancel its dialog.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface

object CancelOnlyClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
