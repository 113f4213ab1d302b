/*
 * Completes a suspended choice prompt with the chosen value and then dismisses the dialog.
 */
package app.norvator.tv.norvator.common

import androidx.appcompat.app.AlertDialog
import app.norvator.tv.norvator.model.tvapi.message_queue.query.Params
import app.norvator.tv.norvator.tvapi.view.OsdView
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ChoiceSelectedAction(
    private val choice: Params.Choice,
    osdView: OsdView,
    private val continuation: Continuation<String>,
    private val dialog: AlertDialog
) : (() -> Unit) {
    /**
     * The coroutine is resumed before the dismiss, with choice.value as its result; a second
     * invoke would resume it again, which coroutines reject.
     */
    override fun invoke() {
        continuation.resume(choice.value)
        dialog.dismiss()
    }
}
