/*
 * Dismisses the dialog when the waiting coroutine is cancelled, then returns the dialog itself.
 */
package app.ui

import android.app.Dialog
import kotlinx.coroutines.CancellableContinuation

fun<T: Dialog> T.dismissOnCancel(continuation: CancellableContinuation<*>): T = apply {
    continuation.invokeOnCancellation {
        dismiss()
    }
}
