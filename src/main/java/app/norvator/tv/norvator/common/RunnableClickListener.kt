/*
 * Runs the given runnable on any button click; it does not dismiss the dialog itself.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface

class RunnableClickListener(
        private val runnable: Runnable
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        runnable.run()
    }
}
