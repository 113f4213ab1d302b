/*
 * Dismisses the dialog and answers the awaiting coroutine with ContentKind.SERIES, whichever
 * button was pressed; the SINGLE handler works the same way.
 */
package app.norvator.tv.norvator.common

import android.content.DialogInterface
import app.norvator.tv.norvator.content.ContentKind
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResumeSeriesListener(private val continuation: Continuation<ContentKind>) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        continuation.resume(ContentKind.SERIES)
    }
}
