/*
 * Dismisses the dialog first, then resumes the suspended yes/no question with true for any button.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResumeTrueClickListener(private val continuation: Continuation<Boolean>) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        continuation.resume(true)
    }
}
