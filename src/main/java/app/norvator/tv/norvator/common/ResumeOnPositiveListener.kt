/*
 * Dismisses the dialog, then resumes with true only for the positive button; a negative or neutral
 * click resumes with false.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResumeOnPositiveListener(private val continuation: Continuation<Boolean>) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        continuation.resume(which == DialogInterface.BUTTON_POSITIVE)
    }
}
