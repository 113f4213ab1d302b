/*
 * Answers a suspended yes/no question with false when the dialog is cancelled, for example through
 * cancel() or the back key.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class CancelResumeFalseListener(private val continuation: Continuation<Boolean>) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        continuation.resume(false)
    }
}
