/*
 * Click handler that runs the given action without calling dismiss or checking the button.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface

internal class RunnableClickListener2(
    private val runnable: Runnable
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        runnable.run()
    }
}
