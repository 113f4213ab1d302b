/*
 * Click handler that closes the dialog and then resumes the waiting coroutine with false,
 * whichever button was pressed.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface
import kotlinx.coroutines.CancellableContinuation

internal class ContinuationDismissClickListener(
    private val continuation: CancellableContinuation<Boolean>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        continuation.resumeWith(Result.success(false))
    }
}
