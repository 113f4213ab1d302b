/*
 * Dismisses the dialog and answers the awaiting coroutine with ContentKind.SINGLE, whichever
 * button was pressed; the dismiss comes before the resume.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface
import app.norvator.tv.norvator.content.ContentKind
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResumeSingleListener(private val continuation: Continuation<ContentKind>) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        continuation.resume(ContentKind.SINGLE)
    }
}
