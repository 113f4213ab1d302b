/*
 * No-op click handler; unlike the others, it accepts a null dialog.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface

object IgnoreClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) = Unit
}
