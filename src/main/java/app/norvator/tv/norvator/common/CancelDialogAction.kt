/*
 * Wraps an AlertDialog as a no-argument function that cancels it.
 */
package app.norvator.tv.norvator.common

import androidx.appcompat.app.AlertDialog

class CancelDialogAction(
    private val dialog: AlertDialog
) : () -> Unit {
    override fun invoke() {
        dialog.cancel()
    }
}
