package app.coroutines.channel

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.RESUME_TOKEN
import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress
import kotlin.coroutines.resumeWithException
import kotlin.jvm.JvmField
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.internal.o_2

internal open class SendElement<E>(
    override val pollResult: E,
    @JvmField val cont: CancellableContinuation<Unit>
) : Send() {

    override fun tryResumeSend(otherOp: o_2.b_2?): Symbol? {
        // Any null from tryResume is passed on as null, so the caller gets the token only when
        // this attempt to resume succeeded. The prepare step is finished only after that.
        if (cont.tryResume(Unit, otherOp?.desc) == null) return null
        otherOp?.finishPrepare()
        return RESUME_TOKEN
    }

    /**
     * Completes with the same token tryResumeSend hands out.
     */
    override fun completeResumeSend() = cont.completeResume(RESUME_TOKEN)

    override fun resumeWithClosed(closed: ClosedSend<*>) = cont.resumeWithException(closed.sendException)

    override fun toString(): String = "$classSimpleName@$hexAddress($pollResult)"
}
