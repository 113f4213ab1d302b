/*
 * Empty click handler for buttons that need a listener but no action.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface

object EmptyClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
