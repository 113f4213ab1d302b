/*
 * Button handler that completes a suspended VOD action with EmptyResult, which signals completion
 * without a value.
 */
package app.norvator.tv.norvator.common

import android.content.Context
import android.content.DialogInterface
import app.norvator.tv.norvator.model.vod.Vod
import app.norvator.tv.norvator.vodactions.EmptyResult
import app.norvator.tv.norvator.vodactions.VodActionContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResumeVodActionListener(
    private val continuation: Continuation<EmptyResult>,
    context: Context,
    vodActionContext: VodActionContext,
    vod: Vod
) : DialogInterface.OnClickListener {

    /**
     * The dialog is not dismissed here and the button index plays no part; a repeated click would
     * resume the continuation twice, which coroutines reject.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        continuation.resume(EmptyResult)
    }
}
