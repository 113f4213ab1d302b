/*
 * Turns cancelling a dialog into a failure for the suspended coroutine waiting on it.
 */
package app.norvator.tv.norvator.common

import android.content.Context
import android.content.DialogInterface
import app.norvator.tv.norvator.model.tvapi.message_queue.response.OsdResponse
import kotlin.coroutines.Continuation
import kotlin.coroutines.resumeWithException

class CancelFailureListener(
        private val continuation: Continuation<*>,
        context: Context,
        response: OsdResponse
) : DialogInterface.OnCancelListener {
    /**
     * Resumes with a plain Exception, so the awaiting code sees the cancel as a thrown error; a
     * continuation accepts only one resume.
     */
    override fun onCancel(dialog: DialogInterface?) {
        continuation.resumeWithException(Exception())
    }
}
