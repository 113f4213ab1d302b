package app.norvator.tv.norvator.common

import android.content.DialogInterface
import kotlinx.coroutines.k_2

/**
 * Treats cancelling the dialog (back key, touching outside) as a false result.
 */
internal class ContinuationCancelListener(
    private val continuation: k_2<Boolean>
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface) {
        continuation.resumeWith(Result.success(false))
    }
}
