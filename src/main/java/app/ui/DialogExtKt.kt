package app.ui

import android.app.Dialog
import coroutines.ResultContinuation

/**
 * Dismisses this dialog when the continuation is cancelled and returns the same dialog for
 * chaining.
 */
fun<T: Dialog> T.dismissOnCancel(continuation: ResultContinuation<*>): T = apply {
    continuation.onCancel {
        dismiss()
    }
}
