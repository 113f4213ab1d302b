/*
 * Button handler that completes a suspended VOD action with BooleanResult(true); it does not
 * dismiss the dialog itself.
 */
package app.norvator.tv.norvator.common

import android.content.Context
import android.content.DialogInterface
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.vodactions.BooleanResult
import app.norvator.tv.norvator.vodactions.VodActionContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResumeTrueResultListener(
    private val continuation: Continuation<BooleanResult>,
    context: Context,
    vodActionContext: VodActionContext,
    vod: Vod
) : DialogInterface.OnClickListener {

    /**
     * The button index is ignored, so this reports success from any button; the continuation
     * accepts only one resume.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        continuation.resume(BooleanResult(true))
    }
}
