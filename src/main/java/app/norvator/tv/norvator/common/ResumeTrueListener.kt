/*
 * Resumes the suspended yes/no question with true on any click; unlike the click variant, it does
 * not dismiss the dialog.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResumeTrueListener(private val continuation: Continuation<Boolean>) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        continuation.resume(true)
    }
}
