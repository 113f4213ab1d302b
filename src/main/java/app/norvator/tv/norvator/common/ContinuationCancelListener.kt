/*
 * Turns a dialog cancellation into a false result for a suspended coroutine waiting on a boolean
 * answer.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation

internal class ContinuationCancelListener(
    private val continuation: CancellableContinuation<Boolean>
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        continuation.resumeWith(Result.success(false))
    }
}
